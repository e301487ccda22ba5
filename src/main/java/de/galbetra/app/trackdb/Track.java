/*
 * Holds a GPS track with its points, waypoints, keywords and derived statistics, and maps its name
 * to files below a given folder. A track is filled in one of two ways. A loaded track gets points
 * and waypoints through addTrackPoint and addWaypoint, and then trackLoaded computes every
 * statistic in one batch pass. A recorded track gets each point through addTrackPointRecorded,
 * which updates running totals from 5-sample sliding medians. Statistic fields hold negative
 * placeholder values until they are computed or set. Equality and hashing depend only on trackId.
 */
package de.galbetra.app.trackdb;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public class Track implements Serializable
{

    /**
     * Milliseconds per hour (3,600,000). It converts stored milliseconds to hours, and also turns
     * a distance over a time in ms into distance per hour.
     */
    static final float HOUR_TO_MS_FACTOR = 60 * 60 * 1000;
    private static final long serialVersionUID = -2592832734508419864L;
    /**
     * Median filters use a window of 5 samples and write the result to the middle sample, at index
     * 2 of the window.
     */
    private static final int MEDIAN_SIZE = 5;
    private static final int MEDIAN_MIDDLE_ARRAY_POS = MEDIAN_SIZE / 2;
    private String activity;
    /**
     * Until setTrackId is called, the id is a negative value taken from System.nanoTime(), so a
     * new track does not equal other tracks made at other moments.
     */
    private Long trackId = -System.nanoTime();
    private URL blogUrl;
    private String name;
    private Date startDateTime;
    private TrackPoint origin;
    /**
     * -1 marks a distance that has not been set or computed yet.
     */
    private float distance = -1;
    private boolean isDistanceComputed = false;
    /**
     * The placeholder is minus one hour in ms (-3,600,000), so getDuration returns -1.0 until a
     * real duration is stored.
     */
    private long duration = (long) -HOUR_TO_MS_FACTOR;
    private boolean isDurationComputed = false;
    private long durationNet = (long) -HOUR_TO_MS_FACTOR;
    private double speedMax = -1;
    private int altitude = -1;
    /**
     * These start at the opposite extremes so that the first Math.max or Math.min call replaces
     * them with a real altitude.
     */
    private int highestAltitude = Integer.MIN_VALUE;
    private int lowestAltitude = Integer.MAX_VALUE;
    private boolean isAltitudeComputed = false;
    private int descent = -1;
    private URL trackUrl;
    private boolean isFavourite;
    private boolean isNew;
    private boolean isToShowOnly;
    private boolean isTrackLoaded;
    private boolean isOwnTrack;
    /**
     * The keyword sets are kept in pairs, one as typed and one lowercased. keywords comes from
     * setKeywords and addKeywordsOnly, and keywordsTitle comes from the words of the name.
     */
    private Set<String> keywords = new HashSet<String>();
    private Set<String> keywordsLC = new HashSet<String>();
    private final Set<String> keywordsTitle = new HashSet<String>();
    private final Set<String> keywordsTitleLC = new HashSet<String>();
    private final List<TrackPoint> trackpoints = new ArrayList<TrackPoint>();
    private final List<Wpt> waypoints = new ArrayList<Wpt>();

    //used to build the track on the fly while recording:
    private List<Double> lastAltitudes = null;
    /**
     * Both windows are created lazily by the first addTrackPointRecorded call and hold at most
     * MEDIAN_SIZE recent raw values.
     */
    private List<Double> lastSpeeds = null;

    /**
     * Sums the distances between consecutive points and stores the running total in each point's
     * distanceFromStart. The first point keeps its previous distanceFromStart. calculateSpeed
     * reads these totals, so this method must run before it.
     */
    private void calculateDistance()
    {
        TrackPoint lastPoint = null;
        float distance = 0;
        for (TrackPoint point : this.trackpoints) {
            if (lastPoint != null) {
                distance += lastPoint.distance(point);
                point.distanceFromStart = distance;
            }
            lastPoint = point;
        }
        setDistance(distance, true);
    }

    /**
     * The duration is the last point's time minus the first point's time, with pauses included. An
     * empty track leaves the duration unchanged.
     */
    private void calculateDuration()
    {
        if (!this.trackpoints.isEmpty()) {
            TrackPoint finish = this.trackpoints.get(this.trackpoints.size() - 1);
            TrackPoint start = this.trackpoints.get(0);
            setDurationInMs(finish.time - start.time, true);
        }
    }

    /**
     * Runs in two stages. First it links each waypoint to its closest track point by testing every
     * pair, which is O(points × waypoints). Then it smooths altitudes with a median filter and
     * derives ascent, descent and the altitude range. A waypoint's nearest point is replaced only
     * by a strictly closer one, so a smaller distance already stored on the waypoint is kept.
     */
    private void calculateProfile()
    {
        // assign each waypoint its nearest track point
        for (int i = 0; i < this.trackpoints.size(); i++) {
            TrackPoint p = this.trackpoints.get(i);
            for (Wpt wpt : this.waypoints) {
                double distance = p.distance(wpt);
                if (distance < wpt.distanceNearestTrackPoint) {
                    wpt.distanceNearestTrackPoint = distance;
                    wpt.nearestTrackPoint = p;
                }

            }
        }

        // Step 1: smoothen the height values with a median filter
        if (this.trackpoints.size() < MEDIAN_SIZE) {
            for (TrackPoint tp : this.trackpoints) {
                tp.calculatedAltitude = tp.altitude;
            }
        } else {
            final double[] arr = new double[this.trackpoints.size()];
            //collect all
            for (int i = 0; i < this.trackpoints.size(); i++) {
                arr[i] = this.trackpoints.get(i).altitude;
            }
            //take the median of each window
            double[] subarr;
            int i;
            // Window i covers points i to i+4, and its median goes to point i+2. For 7 points,
            // windows 0 to 2 fill points 2 to 4.
            for (i = 0; i < this.trackpoints.size() - MEDIAN_SIZE + 1; i++) {
                subarr = Arrays.copyOfRange(arr, i, i + MEDIAN_SIZE);
                Arrays.sort(subarr);
                this.trackpoints.get(i + MEDIAN_MIDDLE_ARRAY_POS).calculatedAltitude = subarr[MEDIAN_MIDDLE_ARRAY_POS];
            }
            // The first two points have no centred window and copy the value of point 2.
            for (i = 0; i < MEDIAN_MIDDLE_ARRAY_POS; i++) {
                this.trackpoints.get(i).calculatedAltitude =
                        this.trackpoints.get(MEDIAN_MIDDLE_ARRAY_POS).calculatedAltitude;
            }
            // i becomes size - 3, the last point that got a median. For 7 points i = 4, and points
            // 5 and 6 copy its value.
            i = this.trackpoints.size() - MEDIAN_SIZE + MEDIAN_MIDDLE_ARRAY_POS;
            for (int j = i + 1; j < this.trackpoints.size(); j++) {
                this.trackpoints.get(j).calculatedAltitude = this.trackpoints.get(i).calculatedAltitude;
            }
        }

        // Step 2: calculate ascent, descent altitude and highest/ lowest altitude
        double lastHeight = 0;
        double ascent = 0;
        double descent = 0;
        for (TrackPoint tp : this.trackpoints) {
            if (lastHeight != 0) {
                if (tp.calculatedAltitude > lastHeight) {
                    ascent += tp.calculatedAltitude - lastHeight;
                } else if (tp.calculatedAltitude < lastHeight) {
                    descent += lastHeight - tp.calculatedAltitude;
                }
            }
            // The altitude range is taken from the smoothed values and truncated to int. It is
            // folded into the current field values, which are not reset here.
            this.lowestAltitude = Math.min(this.lowestAltitude, (int) tp.calculatedAltitude);
            this.highestAltitude = Math.max(this.highestAltitude, (int) tp.calculatedAltitude);
            lastHeight = tp.calculatedAltitude;
        }
        // Ascent and descent are truncated to whole units when stored.
        setAltitude((int) ascent, true);
        setDescent((int) descent);
    }

    /**
     * Computes a raw speed for each segment from distanceFromStart and time, then median-filters
     * it into each point's speed. durationNet counts only the time of segments whose raw speed is
     * above 1, so stops are left out.
     */
    private void calculateSpeed()
    {
        // Both totals are rebuilt from scratch, so calling this again does not add up twice.
        this.durationNet = 0;
        this.speedMax = 0;
        TrackPoint lastPoint = null;
        final double[] arr = new double[this.trackpoints.size()];
        // arr[0] stays 0 because the first point has no predecessor. Segments with zero distance
        // or zero time also keep a speed of 0.
        for (int i = 0; i < this.trackpoints.size(); i++) {
            final TrackPoint point = this.trackpoints.get(i);
            if (lastPoint != null) {
                final double distance = point.distanceFromStart - lastPoint.distanceFromStart;
                final long time = point.time - lastPoint.time;
                if (distance != 0 && time != 0) {
                    // calculate speed in km/h
                    arr[i] = (distance * HOUR_TO_MS_FACTOR) / time;
                    // Example: 0.5 distance over 1,800,000 ms gives 0.5 × 3,600,000 / 1,800,000 =
                    // 1.0. That is not above 1, so the segment's time is not added to durationNet.
                    if (arr[i] > 1) {
                        this.durationNet += time;
                    }
                }
            }
            lastPoint = point;
        }

        //median filter (similar to height: see #calculateProfile) for getting real trackpoint speed
        //for spoilt trackpoints caused by hard frame recording rates
        if (this.trackpoints.size() < MEDIAN_SIZE) {
            for ( int i = 0; i < arr.length; i++ ) {
                this.trackpoints.get(i).speed = arr[i];
                this.speedMax = Math.max(this.speedMax, arr[i]);
            }
        } else {
            double[] subarr;
            int i;
            for (i = 0; i < this.trackpoints.size() - MEDIAN_SIZE + 1; i++) {
                subarr = Arrays.copyOfRange(arr, i, i + MEDIAN_SIZE);
                Arrays.sort(subarr);
                final TrackPoint trackpoint = this.trackpoints.get(i + MEDIAN_MIDDLE_ARRAY_POS);
                trackpoint.speed = subarr[MEDIAN_MIDDLE_ARRAY_POS];
                this.speedMax = Math.max(this.speedMax, trackpoint.speed);
            }
            // The two edge points on each side copy the nearest filtered speed, the same way as in
            // the altitude filter.
            for (i = 0; i < MEDIAN_MIDDLE_ARRAY_POS; i++) {
                this.trackpoints.get(i).speed =
                        this.trackpoints.get(MEDIAN_MIDDLE_ARRAY_POS).speed;
            }
            i = this.trackpoints.size() - MEDIAN_SIZE + MEDIAN_MIDDLE_ARRAY_POS;
            for (int j = i + 1; j < this.trackpoints.size(); j++) {
                this.trackpoints.get(j).speed = this.trackpoints.get(i).speed;
            }
        }
    }

    /**
     * The order matters: calculateDistance must run before calculateSpeed, which reads
     * distanceFromStart. The other two steps do not depend on each other.
     */
    private void calculateValues()
    {
        calculateProfile();
        calculateDistance();
        calculateSpeed();
        calculateDuration();
    }

    /**
     * Formats the track name to make it directory-name like.
     *
     * @return Sanitized string
     */
    private String getNameAsDirectoryName()
    {
        return getNameAsDirectoryName(name);
    }

    // replaces the parts of the name matched by the pattern with underscores
    private static String getNameAsDirectoryName(String name)
    {
        // Each character outside the allowed set (ASCII letters, digits, dot, hyphen, comma,
        // space, and the German umlauts and ß) becomes one underscore. For example, "Tour/1"
        // becomes "Tour_1". Dots survive, so the result can still be "..", which resolveInside
        // checks. name must not be null.
        return name.replaceAll("[^a-zA-Z0-9.\\-\u00e4\u00f6\u00fc\u00df\u00c4\u00d6\u00dc ,.]",
                "_");
    }

    /**
     * @return the file name of the track when saved locally
     */
    private String getNameAsFilename()
    {
        return getNameAsFilename(name);
    }

    private static String getNameAsFilename(String name)
    {
        return getNameAsDirectoryName(name) + ".gpx";
    }

    private void setDescent(int descent)
    {
        this.descent = descent;
    }

    // resolves the child against the base folder and makes sure the result stays inside it
    private static File resolveInside(File base, String child)
    {
        File file = new File(base, child);
        try {
            // Canonicalising base/. gives the base folder itself, with links and relative parts
            // resolved.
            String basePath = new File(base, ".").getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator makes a sibling such as /data/tracks2 fail the check for the
            // base /data/tracks.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The base folder itself is accepted, for example for the child ".". Anything else
            // must lie under the prefix, otherwise an IllegalArgumentException is thrown.
            if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                throw new IllegalArgumentException("Path outside of " + base + ": " + child);
            }
        } catch (IOException e) {
            // An I/O error while resolving the paths is also reported as an
            // IllegalArgumentException, so callers need to handle only one exception type.
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    private void setDurationInMs(long durationInMs, boolean isDurationComputed)
    {
        this.duration = durationInMs;
        this.isDurationComputed = isDurationComputed;
    }

    public void addKeywordsOnly(Set<String> keywords)
    {
        this.keywords.addAll(keywords);
    }

    /**
     * Synchronized on the track, as is getTrackpoints, so a copy is never taken while a point is
     * being appended.
     */
    synchronized void addTrackPoint(TrackPoint point)
    {
        this.trackpoints.add(point);
    }

    /**
     * Updates the statistics incrementally as each recorded point arrives, without a full
     * recalculation. Raw speeds and altitudes go through 5-sample sliding windows. When a window
     * is full, its median is written back to the point two steps earlier and, provisionally, to
     * the newer points. Those newer values are overwritten as later points arrive.
     */
    public void addTrackPointRecorded(TrackPoint trackPoint)
    {
        // The first point becomes the origin, and the negative placeholders are replaced with 0 so
        // that the running sums start correctly.
        if (getTrackpoints().size() == 0) {
            setOrigin(trackPoint);
            //Resets default value
            this.distance =  0;
            this.duration = 0;
            this.durationNet = 0;
            this.altitude = 0;
            this.descent = 0;
            this.speedMax = 0;
        }
        // The previous last point is read before the new point is appended, so it is null only for
        // the first point.
        TrackPoint lastPoint = getFinish();
        addTrackPoint(trackPoint);
        if (lastSpeeds == null) {
            lastSpeeds = new ArrayList<Double>();
            // A 0.0 is seeded for the first point, so the window always holds exactly one speed
            // per point, up to 5. With 5 points it holds 5 speeds.
            lastSpeeds.add(0.0);
        }
        if (lastPoint != null) {
            double distance = trackPoint.distance(lastPoint);
            this.distance += distance;
            trackPoint.distanceFromStart = this.distance;
            long time = trackPoint.time - lastPoint.time;
            duration += time;
            if (distance != 0 && time != 0) {
                lastSpeeds.add((distance * HOUR_TO_MS_FACTOR) / time);
            } else {
                lastSpeeds.add(0.0);
            }
            if (lastSpeeds.size() > MEDIAN_SIZE) {
                lastSpeeds.remove(0);
            }
            if (lastSpeeds.size() == MEDIAN_SIZE) {
                final Double[] subarr = lastSpeeds.toArray(new Double[lastSpeeds.size()]);
                Arrays.sort(subarr);

                //median of the last speeds for getting real trackpoint speed
                //for spoilt trackpoints caused by hard frame recording rates
                if (trackpoints.size() == MEDIAN_SIZE) {
                    for (int i = 0; i < MEDIAN_MIDDLE_ARRAY_POS; i++) {
                        trackpoints.get(i).speed = subarr[MEDIAN_MIDDLE_ARRAY_POS];
                    }
                    speedMax = 0;
                }
                //ugly: recalculating speed of past node
                for (int i = trackpoints.size() - MEDIAN_SIZE + MEDIAN_MIDDLE_ARRAY_POS; i < trackpoints.size(); i++) {
                    trackpoints.get(i).speed = subarr[MEDIAN_MIDDLE_ARRAY_POS];
                }
            } else {
                trackPoint.speed = lastSpeeds.get(lastSpeeds.size() - 1);
            }
            // Net duration uses the newest raw speed, not the median, with the same above-1 rule
            // as calculateSpeed.
            if (lastSpeeds.get(lastSpeeds.size() - 1) > 1) {
                durationNet += time;
            }
            speedMax = Math.max(speedMax, trackPoint.speed);
        }
        if (lastAltitudes == null) {
            lastAltitudes = new ArrayList<Double>();
        }
        // Just before the 5th altitude arrives, the range is cleared so that it is rebuilt from
        // smoothed values instead of raw ones.
        if (lastAltitudes.size() == MEDIAN_SIZE - 1) {
            lowestAltitude = Integer.MAX_VALUE;
            highestAltitude = Integer.MIN_VALUE;
        }
        lastAltitudes.add((double) trackPoint.altitude);
        if (lastAltitudes.size() > MEDIAN_SIZE) {
            lastAltitudes.remove(0);
        }
        if (lastAltitudes.size() == MEDIAN_SIZE) {
            final Double[] subarr = lastAltitudes.toArray(new Double[lastAltitudes.size()]);
            Arrays.sort(subarr);

            //median of the last altitudes for getting real trackpoint altitude
            //for spoilt trackpoints caused by hard frame recording rates
            if (trackpoints.size() == MEDIAN_SIZE) {
                altitude = 0;
                descent = 0;
                for (int i = 0; i < MEDIAN_MIDDLE_ARRAY_POS; i++) {
                    trackpoints.get(i).calculatedAltitude = subarr[MEDIAN_MIDDLE_ARRAY_POS];
                }
            }
            //ugly: recalculating altitude of past node
            int i = trackpoints.size() - MEDIAN_SIZE + MEDIAN_MIDDLE_ARRAY_POS;
            for (int j = i; j < trackpoints.size(); j++) {
                trackpoints.get(j).calculatedAltitude = subarr[MEDIAN_MIDDLE_ARRAY_POS];
            }
            // i is at least 2 here, so i-1 is always a valid index. Only the step into the newly
            // smoothed point i is added, one step per call.
            TrackPoint node = trackpoints.get(i);
            TrackPoint prevNode = trackpoints.get(i - 1);
            //noinspection ConstantConditions
            if (node.calculatedAltitude > prevNode.calculatedAltitude) {
                this.altitude += node.calculatedAltitude - prevNode.calculatedAltitude;
            } else {
                descent += prevNode.calculatedAltitude - node.calculatedAltitude;
            }
            this.lowestAltitude = Math.min(this.lowestAltitude, (int) trackpoints.get(i).calculatedAltitude);
            this.highestAltitude = Math.max(this.highestAltitude, (int) trackpoints.get(i).calculatedAltitude);
        } else {
            // With fewer than 5 altitudes, raw altitudes are used, and ascent or descent comes
            // from the step between the last two points.
            trackPoint.calculatedAltitude = trackPoint.altitude;
            if (trackpoints.size() > 1) {
                final TrackPoint node = trackpoints.get(trackpoints.size() - 1);
                final TrackPoint prevNode = trackpoints.get(trackpoints.size() - 2);
                if (node.calculatedAltitude > prevNode.calculatedAltitude) {
                    this.altitude += node.calculatedAltitude - prevNode.calculatedAltitude;
                } else {
                    descent += prevNode.calculatedAltitude - node.calculatedAltitude;
                }
            }
            this.lowestAltitude = Math.min(this.lowestAltitude, (int) trackPoint.calculatedAltitude);
            this.highestAltitude = Math.max(this.highestAltitude, (int) trackPoint.calculatedAltitude);
        }
    }

    void addWaypoint(Wpt w)
    {
        this.waypoints.add(w);
    }

    /**
     * Requires at least one track point, otherwise get(-1) throws an IndexOutOfBoundsException.
     * Only the latest point is considered as the nearest one.
     */
    public void addWaypointRecorded(Wpt wpt)
    {
        TrackPoint lastPoint = this.trackpoints.get(this.trackpoints.size() - 1);
        double distance = lastPoint.distance(wpt);
        if (distance < wpt.distanceNearestTrackPoint) {
            wpt.distanceNearestTrackPoint = distance;
            wpt.nearestTrackPoint = lastPoint;
        }
        addWaypoint(wpt);
    }

    /**
     * compares trackIds
     *
     * @param o
     * @return true if the other track has the same id, else false
     */
    @Override
    public boolean equals(Object o)
    {
        // Consistent with hashCode, because both use only trackId. Name and content are ignored.
        return o != null && o instanceof Track &&
                trackId.equals(((Track) o).getTrackId());
    }

    public String getActivity()
    {
        return activity;
    }

    public int getAltitude()
    {
        return altitude;
    }

    public URL getBlogUrl()
    {
        return blogUrl;
    }

    /**
     * Requires a non-null origin, which seeds the bounds. The origin is therefore always inside
     * the box, even if it is not among the points. The result is the minimum corner and the
     * maximum corner.
     */
    public LatiLongBounds getBounds()
    {
        TrackPoint start = getOrigin();
        double _longMin = start.longitude;
        double _latMin = start.latitude;
        double _longMax = start.longitude;
        double _latMax = start.latitude;
        for (TrackPoint point : getTrackpoints()) {
            if (point.latitude < _latMin) {
                _latMin = point.latitude;
            }
            if (point.latitude > _latMax) {
                _latMax = point.latitude;
            }
            if (point.longitude < _longMin) {
                _longMin = point.longitude;
            }
            if (point.longitude > _longMax) {
                _longMax = point.longitude;
            }
        }
        TrackPoint pos1 = new TrackPoint(_latMin, _longMin);
        TrackPoint pos2 = new TrackPoint(_latMax, _longMax);
        return new LatiLongBounds(pos1, pos2);
    }

    public int getDescent()
    {
        return descent;
    }

    public float getDistance()
    {
        return distance;
    }

    /**
     * Converts ms to hours. For example, 5,400,000 ms gives 1.5.
     */
    public float getDuration()
    {
        return duration / HOUR_TO_MS_FACTOR;
    }

    public long getDurationInMs()
    {
        return duration;
    }

    public long getDurationNetInMs()
    {
        return durationNet;
    }

    public TrackPoint getFinish()
    {
        if (this.trackpoints.size() != 0) {
            return this.trackpoints.get(this.trackpoints.size() - 1);
        } else {
            return null;
        }
    }

    public int getHighestAltitude()
    {
        return highestAltitude;
    }

    public File getImageDir(File galbetraDir)
    {
        return resolveInside(galbetraDir, getNameAsDirectoryName());
    }

    /**
     * wpt.link is resolved inside the track's image folder. A link that leads outside it causes an
     * IllegalArgumentException.
     */
    public File getImageFile(File galbetraDir, Wpt wpt)
    {
        File trackTipsDir = getImageDir(galbetraDir);
        return resolveInside(trackTipsDir, wpt.link);
    }

    /**
     * Returns a new set merging the explicit keywords and the title words. Changing it does not
     * affect the track.
     */
    public Set<String> getKeywords()
    {
        Set<String> result = new HashSet<String>(keywords);
        result.addAll(keywordsTitle);
        return result;
    }

    /**
     * Contains only the explicit keywords, without title words, joined by ", " in HashSet order,
     * which is unspecified.
     */
    String getKeywordsAsString()
    {
        String keywordStr = "";
        for (String keyword : this.keywords) {
            if (keywordStr.length() > 0) {
                keywordStr += ", ";
            }
            keywordStr += keyword;
        }
        return keywordStr;
    }

    public Set<String> getKeywordsLC()
    {
        Set<String> result = new HashSet<String>(keywordsLC);
        result.addAll(keywordsTitleLC);
        return result;
    }

    /**
     * Returns the live set. A later setKeywords call replaces the set, so a reference held by a
     * caller stops being updated.
     */
    public Set<String> getKeywordsOnly()
    {
        return keywords;
    }

    public int getLowestAltitude()
    {
        return lowestAltitude;
    }

    public String getName()
    {
        return name;
    }

    public TrackPoint getOrigin()
    {
        return origin;
    }

    /**
     * Distance per hour over the gross duration. The arithmetic is floating point, so a duration
     * of 0 gives Infinity or NaN rather than an exception.
     */
    public double getSpeedAverage()
    {
        return (this.distance * HOUR_TO_MS_FACTOR) / duration;
    }

    /**
     * Uses durationNet, the moving time only. It is 0 for a track with at most one point, with the
     * same Infinity or NaN result as above.
     */
    public double getSpeedAverageNet()
    {
        return (this.distance * HOUR_TO_MS_FACTOR) / durationNet;
    }

    public double getSpeedMax()
    {
        return speedMax;
    }

    /**
     * If no start time was set, it is derived from the origin's time when that time is positive,
     * and then cached.
     */
    public Date getStartDateTime()
    {
        if (this.startDateTime == null && getOrigin() != null && getOrigin().time > 0) {
            this.startDateTime = new Date(getOrigin().time);
        }
        return startDateTime;
    }

    File getTrackFile(File trackdirectory)
    {
        return resolveInside(trackdirectory, getNameAsFilename());
    }

    /**
     * Removes the directory part and the last four characters of the URL's file, assumed to be an
     * extension such as ".gpx", then appends ".gpx". For example, "/t/alps.gpx" gives "alps.gpx".
     * trackUrl must not be null.
     */
    public String getTrackFileName()
    {
        String trackFileName = getTrackUrl().getFile();
        trackFileName =
                trackFileName.substring(trackFileName.lastIndexOf("/") + 1, trackFileName.length() - 4);
        return trackFileName + ".gpx";
    }

    public Long getTrackId()
    {
        return trackId;
    }

    /**
     * Returns null when no URL is set. A malformed URL is rethrown unchecked.
     */
    public URI getTrackUri()
    {
        URI trackUri = null;
        if (this.trackUrl != null) {
            try {
                trackUri = this.trackUrl.toURI();
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return trackUri;
    }

    public URL getTrackUrl()
    {
        return trackUrl;
    }

    public synchronized List<TrackPoint> getTrackpoints()
    {
        return new ArrayList<TrackPoint>(this.trackpoints);
    }

    /**
     * Returns the live list, so callers can change the waypoints directly.
     */
    public List<Wpt> getWaypoints()
    {
        return this.waypoints;
    }

    @Override
    public int hashCode()
    {
        return trackId.hashCode();
    }

    boolean isAltitudeComputed()
    {
        return isAltitudeComputed;
    }

    boolean isDistanceComputed()
    {
        return isDistanceComputed;
    }

    boolean isDurationComputed()
    {
        return isDurationComputed;
    }

    public boolean isFavourite()
    {
        return isFavourite;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public boolean isOwnTrack()
    {
        return isOwnTrack;
    }

    public boolean isToShowOnly()
    {
        return isToShowOnly;
    }

    public boolean isTrackLoaded()
    {
        return isTrackLoaded;
    }

    public void removeWaypoint(Wpt waypoint)
    {
        this.waypoints.remove(waypoint);
    }

    /**
     * If oldWaypoint is not present, indexOf returns -1 and set throws an
     * IndexOutOfBoundsException.
     */
    public void replaceWaypoint(Wpt oldWaypoint, Wpt newWaypoint)
    {
        int indexOf = this.waypoints.indexOf(oldWaypoint);
        this.waypoints.set(indexOf, newWaypoint);
    }

    /**
     * Clears the content and the explicit keywords. Title keywords and the computed statistics
     * keep their values until trackLoaded runs again.
     */
    void reset()
    {
        isTrackLoaded = false;
        this.trackpoints.clear();
        this.waypoints.clear();
        keywords.clear();
        keywordsLC.clear();
    }

    public void setActivity(String activity)
    {
        // null is stored as "" so that activity is never null after this call.
        if (activity != null) {
            this.activity = activity;
        } else {
            this.activity = "";
        }
    }

    void setAltitude(int altitude, boolean isAltitudeComputed)
    {
        this.altitude = altitude;
        this.isAltitudeComputed = isAltitudeComputed;
    }

    void setBlogUrl(URL blogUrl)
    {
        this.blogUrl = blogUrl;
    }

    void setDistance(float distance, boolean isDistanceComputed)
    {
        this.distance = distance;
        this.isDistanceComputed = isDistanceComputed;
    }

    /**
     * Hours are converted to ms and truncated. For example, 1.5 hours gives 5,400,000.
     */
    void setDuration(float hours, boolean isDurationComputed)
    {
        this.duration = (long) (hours * HOUR_TO_MS_FACTOR);
        this.isDurationComputed = isDurationComputed;
    }

    public void setFavourite(boolean favourite)
    {
        isFavourite = favourite;
    }

    /**
     * New sets replace the old ones instead of being cleared in place. Tokens are split on commas
     * and spaces and lowercased with the default locale.
     */
    public void setKeywords(String keywords)
    {
        this.keywords = new HashSet<String>();
        this.keywordsLC = new HashSet<String>();
        StringTokenizer tokenizer = new StringTokenizer(keywords, ", ");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (token.length() > 0) {
                this.keywords.add(token);
                this.keywordsLC.add(token.toLowerCase(Locale.getDefault()));
            }
        }
    }

    /**
     * sets name of the track.
     *
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;

        // Title words are only ever added, so after a rename the words of earlier names stay
        // searchable. A null name throws a NullPointerException.
        StringTokenizer tokenizer = new StringTokenizer(name, ".:, ");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            this.keywordsTitle.add(token);
            this.keywordsTitleLC.add(token.toLowerCase(Locale.getDefault()));
        }
    }

    public void setNew(boolean isNew)
    {
        this.isNew = isNew;
    }

    void setOrigin(double latitude, double longitude)
    {
        setOrigin(new TrackPoint(latitude, longitude));
    }

    public void setOrigin(TrackPoint origin)
    {
        this.origin = origin;
    }

    public void setOwnTrack(boolean ownTrack)
    {
        isOwnTrack = ownTrack;
    }

    void setStartDateTime(Date startDateTime)
    {
        this.startDateTime = startDateTime;
    }

    public void setToShowOnly(boolean toShowOnly)
    {
        isToShowOnly = toShowOnly;
    }

    public void setTrackId(Long trackId)
    {
        this.trackId = trackId;
    }

    void setTrackUrl(URL trackUrl)
    {
        this.trackUrl = trackUrl;
    }

    /**
     * The speed averages can print as Infinity or NaN while the durations are 0.
     */
    public String toLongString()
    {
        return "Track{" +
                "activity='" + activity + '\'' +
                ", trackId=" + trackId +
                ", name='" + name + '\'' +
                ", startDateTime=" + startDateTime +
                ", distance=" + distance +
                ", duration=" + duration +
                ", durationNet=" + durationNet +
                ", altitude=" + altitude +
                ", descent=" + descent +
                ", highestAltitude=" + highestAltitude +
                ", lowestAltitude=" + lowestAltitude +
                ", speedAvg=" + getSpeedAverage() +
                ", speedNetAvg=" + getSpeedAverageNet() +
                ", speedMax=" + speedMax +
                '}';
    }

    @Override
    public String toString()
    {
        return "Track [trackId=" + this.trackId + ", name=" + this.name + "]";
    }

    /**
     * Call this only after all points and waypoints have been added, because the statistics are
     * computed from the lists as they are at this moment.
     */
    void trackLoaded()
    {
        calculateValues();
        isTrackLoaded = true;
    }
}
