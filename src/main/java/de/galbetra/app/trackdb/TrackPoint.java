/*
 * A LatiLong position with elevation and time, plus values filled in later such as distance from
 * start, a calculated altitude and speed. Equality and hash code use only latitude, longitude,
 * altitude and time, so two points at the same place and moment are equal even when their derived
 * values differ.
 */
package de.galbetra.app.trackdb;

public class TrackPoint extends LatiLong {

    private static final long serialVersionUID = -7366116333982249390L;
    static final double ALT_DEFAULT = 0;

    public double altitude = ALT_DEFAULT;
    public double distanceFromStart;
    public double calculatedAltitude = ALT_DEFAULT;
    /**
     * -1 marks a point without a time; TrackHandler stores epoch milliseconds here.
     */
    public long time = -1;
    public double speed = ALT_DEFAULT;

    public TrackPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }

    TrackPoint(double latitude, double longitude, double altitude) {
        this(latitude, longitude);
        this.altitude = altitude;
    }

    public TrackPoint(double latitude, double longitude, double altitude, long time) {
        this(latitude, longitude, altitude);
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TrackPoint other = (TrackPoint) obj;
        // Comparing bit patterns treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches hashCode hashing those same bits.
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude))
            return false;
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
            return false;
        if (Double.doubleToLongBits(altitude) != Double.doubleToLongBits(other.altitude))
            return false;
        if (time != other.time)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(altitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        // Folds the high 32 bits into the low bits before the int cast, as is done for each
        // double's bit pattern above.
        result = prime * result + (int) (time ^ (time >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TrackPoint [latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude
                + ", length=" + distanceFromStart + ", calculatedAltitude=" + calculatedAltitude + ", time="
                + time + ", speed=" + speed + "]";
    }
}
