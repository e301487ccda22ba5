/*
 * Holds the southwest and northeast corner points of an area. The fields are final, but the
 * TrackPoints are stored as given, without copying or checking their order.
 */
package de.galbetra.app.trackdb;

import java.io.Serializable;

public class LatiLongBounds implements Serializable {

	/**
	 * serial id
	 */
	private static final long serialVersionUID = -5519567995583280212L;

	public final TrackPoint southwest;

	public final TrackPoint northeast;

	public LatiLongBounds(final TrackPoint southwest, final TrackPoint northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	@Override
	public String toString() {
		return "LatiLongBounds [southwest=" + southwest + ", northeast=" + northeast + "]";
	}

}
