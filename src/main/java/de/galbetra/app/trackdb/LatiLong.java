/*
 * A mutable latitude/longitude pair in degrees. distance applies the haversine formula on a sphere
 * of radius 6371 km. equals and hashCode both compare raw bit patterns, so they stay consistent
 * for use in hash-based collections.
 */
package de.galbetra.app.trackdb;

import java.io.Serializable;

public class LatiLong implements Serializable {

	private static final long serialVersionUID = -6376470824648032204L;

	public double latitude;

	public double longitude;

	public LatiLong(final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * @return distance between two points in kilometers
	 */
	public double distance(final LatiLong point) {
		final double earthRadius = 6371; // km
		// Example: from (0,0) to (0,1), the latitude delta is 0 and the longitude delta is 0.01745
		// rad. That gives a ≈ 7.6e-5 and c ≈ 0.01745, so the result is about 111.2 km.
		final double deltaLatitude = Math.toRadians(point.latitude - this.latitude);
		final double deltaLongitude = Math.toRadians(point.longitude - this.longitude);
		final double sinLatitude = Math.sin(deltaLatitude / 2);
		final double sinLongitude = Math.sin(deltaLongitude / 2);
		final double a = sinLatitude * sinLatitude
				+ sinLongitude * (Math.cos(Math.toRadians(this.latitude)) * Math.cos(Math.toRadians(point.latitude)) * sinLongitude);
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * c;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final LatiLong other = (LatiLong) obj;
		// Comparing doubleToLongBits makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which
		// matches hashCode.
		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {
			return false;
		}
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		final long temp1 = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp1 ^ (temp1 >>> 32));
		final long temp2 = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp2 ^ (temp2 >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "LatiLong [latitude=" + latitude + ", longitude=" + longitude + "]";
	}

}
