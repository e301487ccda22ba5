/*
 * Adds to LatiLong the waypoint data written to GPX (altitude, time, name, link), plus a slot for
 * the nearest track point.
 */
package de.galbetra.app.trackdb;

public class Wpt extends LatiLong {
	
	private static final long serialVersionUID = 378928473445035451L;
	
	
	// Zusätzliche Daten
	public double altitude = 0;
	public long time = -1;
	public String name, link;
	
	// Für aktuelle Strecke: nächster Punkt auf dem Track und Entfernung
	public TrackPoint nearestTrackPoint = null;
	/**
	 * Starts at Double.MAX_VALUE, which is above any finite distance.
	 */
	public double distanceNearestTrackPoint = Double.MAX_VALUE;

	/**
	 * Erzeugt aus Latitude und Longitude einen Wpt
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public Wpt(double latitude, double longitude) {
		super(latitude, longitude);
	}
	
	/**
	 * Copies every field; afterwards nearestTrackPoint refers to the same object as in the source,
	 * not to a copy of it.
	 */
	public Wpt(Wpt wpt) {
		this(wpt.latitude, wpt.longitude);
		altitude = wpt.altitude;
		time = wpt.time;
		name = wpt.name;
		link = wpt.link;
		nearestTrackPoint = wpt.nearestTrackPoint;
		distanceNearestTrackPoint = wpt.distanceNearestTrackPoint;
	}

	@Override
	public boolean equals(Object o) {
		
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		// Equality uses only the LatiLong part, altitude, time and name; link and the
		// nearest-point fields are ignored. hashCode uses exactly the same fields, so equal
		// waypoints hash alike.
		if (!super.equals(o)) {
			return false;
		}
		
		Wpt wpt = (Wpt) o;
		
		// Double.compare makes NaN altitudes equal to each other and treats 0.0 and -0.0 as
		// different.
		if (Double.compare(wpt.altitude, altitude) != 0) {
			return false;
		}
		if (time != wpt.time) {
			return false;
		}
		return name == null ? wpt.name == null : name.equals(wpt.name);
		
	}
	
	@Override
	public int hashCode() {
		
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(altitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (int) (time ^ (time >>> 32));
		result = 31 * result + (name == null ? 0 : name.hashCode());
		return result;
		
	}
	
	@Override
	public String toString() {
		return "Wpt{" +
				"altitude=" + altitude +
				", time=" + time +
				", name='" + name + '\'' +
				", link='" + link + '\'' +
				"} " + super.toString();
	}
}
