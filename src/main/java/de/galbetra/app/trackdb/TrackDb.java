/*
 * Keeps an in-memory collection of tracks keyed by track id. Alongside it, it keeps running
 * per-activity maxima for altitude, distance and duration, the set of activities and the union of
 * keywords. addTrack validates a track, stores it and then feeds these side tables. search walks
 * every stored track and either applies filter or, when a blog URL is given, looks for the one
 * matching track. Removing a track only drops it from the map; maxima, activities and keywords
 * keep what earlier additions put there.
 */
package de.galbetra.app.trackdb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackDb
{
    /**
     * Key under which every maximum is also recorded across all activities; the getMax methods
     * fall back to it for an activity that has no entry of its own.
     */
    public static final String ALL_ACTIVITIES = "ALL";

    private final Set<String> activities = new HashSet<>();

    private final Set<String> keywords = new HashSet<>();

    /**
     * Per-activity maxima, each also kept under ALL_ACTIVITIES. An entry is created at 0 the first
     * time its key is seen, so a stored maximum never drops below 0.
     */
    private final Map<String, Integer> maxAltitude = new HashMap<>();

    private final Map<String, Float> maxDistance = new HashMap<>();

    /**
     * Holds the raw getDurationInMs values; the conversion happens only when read in
     * getMaxDuration.
     */
    private final Map<String, Long> maxDuration = new HashMap<>();

    /**
     * Tracks by id; addTrack refuses a second track whose id is already present.
     */
    private final Map<Long, Track> tracks = new HashMap<>();


    /**
     * A null or blank activity is recorded as the empty string, which sorts first in
     * getActivities. A blank but non-null one such as "  " is stored both as "" and as itself.
     */
    private void addActivity(String theActivity)
    {
        if (theActivity == null || theActivity.trim().length() == 0) {
            this.activities.add("");
        }
        if (theActivity != null) {
            this.activities.add(theActivity);
        }
    }


    private void addKeywords(Set<String> theKeywords)
    {
        this.keywords.addAll(theKeywords);
    }


    /**
     * Returns true only when the track passes every criterion set in the parameter; each null
     * bound is ignored. The checks return false at the first failure.
     */
    private boolean filter(Track theTrack, TrackSearchParameter theParameter)
    {
        if (theParameter.newOnly && !theTrack.isNew()) {
            return false;
        }
        if (theParameter.ownOnly && !theTrack.isOwnTrack()) {
            return false;
        }
        if (theParameter.favouritesOnly && !theTrack.isFavourite()) {
            return false;
        }

        // A negative altitude passes only while the altitude range is left at its default: min
        // null or 0, and max null or equal to the current maximum for the requested activity.
        // Example: with a maximum of 1200, a range of 0..1200 keeps such a track and 0..800 drops
        // it.
        if (theTrack.getAltitude() < 0) {
            if (theParameter.altitudeMin != null && theParameter.altitudeMin != 0) {
                return false;
            }
            if (theParameter.altitudeMax != null && theParameter.altitudeMax != getMaxAltitude(theParameter.activity)) {
                return false;
            }
        }
        else {
            if (theParameter.altitudeMin != null && theParameter.altitudeMin > theTrack.getAltitude()) {
                return false;
            }
            if (theParameter.altitudeMax != null && theParameter.altitudeMax < theTrack.getAltitude()) {
                return false;
            }
        }
        // Negative distances and durations skip their range checks, so such tracks pass any
        // bounds.
        if (theTrack.getDistance() >= 0) {
            if (theParameter.distanceMin != null && theParameter.distanceMin > theTrack.getDistance()) {
                return false;
            }
            if (theParameter.distanceMax != null && theParameter.distanceMax < theTrack.getDistance()) {
                return false;
            }
        }
        if (theTrack.getDuration() >= 0) {
            if (theParameter.durationMin != null && theParameter.durationMin > theTrack.getDuration()) {
                return false;
            }
            if (theParameter.durationMax != null && theParameter.durationMax < theTrack.getDuration()) {
                return false;
            }
        }
        // A null activity means any activity; otherwise the match is exact and case-sensitive.
        if (theParameter.activity != null && !theParameter.activity.equals(theTrack.getActivity())) {
            return false;
        }
        // Every search keyword must occur as a substring of at least one track keyword, both in
        // their lower-case form. Example: the search keyword "berg" matches a track keyword
        // "bergtour", but a second search keyword with no hit drops the track.
        if (theParameter.getKeywordsLC().size() > 0) {
            for (String aKeyword : theParameter.getKeywordsLC()) {
                boolean aFound = false;
                for (String aTrackKeyword : theTrack.getKeywordsLC()) {
                    if (aTrackKeyword.contains(aKeyword)) {
                        aFound = true;
                        break;
                    }
                }
                if (!aFound) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Every value updates both its own activity and the ALL_ACTIVITIES total.
     */
    private void setIfMaxAltitude(String theActivity, int theAltitude)
    {
        setIfMaxAltitudeInternal(theActivity, theAltitude);
        setIfMaxAltitudeInternal(ALL_ACTIVITIES, theAltitude);
    }


    /**
     * Creates the entry at 0 before comparing, so a first value of -1 leaves 0 and only positive
     * values raise the maximum.
     */
    private void setIfMaxAltitudeInternal(String theActivity, int theAltitude)
    {
        Integer aMaxAltitude = this.maxAltitude.get(theActivity);
        if (aMaxAltitude == null) {
            aMaxAltitude = 0;
            this.maxAltitude.put(theActivity, aMaxAltitude);
        }
        if (theAltitude > aMaxAltitude) {
            this.maxAltitude.put(theActivity, theAltitude);
        }
    }


    private void setIfMaxDistance(String theActivity, float theDistance)
    {
        setIfMaxDistanceInternal(theActivity, theDistance);
        setIfMaxDistanceInternal(ALL_ACTIVITIES, theDistance);
    }


    private void setIfMaxDistanceInternal(String theActivity, float theDistance)
    {
        Float aMaxDistance = this.maxDistance.get(theActivity);
        if (aMaxDistance == null) {
            aMaxDistance = 0f;
            this.maxDistance.put(theActivity, aMaxDistance);
        }
        if (theDistance > aMaxDistance) {
            this.maxDistance.put(theActivity, theDistance);
        }
    }


    private void setIfMaxDuration(String theActivity, long theDuration)
    {
        setIfMaxDurationInternal(theActivity, theDuration);
        setIfMaxDurationInternal(ALL_ACTIVITIES, theDuration);
    }


    /**
     * Same scheme as the altitude variant; the raw value is kept here.
     */
    private void setIfMaxDurationInternal(String theActivity, long theDuration)
    {
        Long aMaxDuration = this.maxDuration.get(theActivity);
        if (aMaxDuration == null) {
            aMaxDuration = 0L;
            this.maxDuration.put(theActivity, aMaxDuration);
        }
        if (theDuration > aMaxDuration) {
            this.maxDuration.put(theActivity, theDuration);
        }
    }


    /**
     * Validation happens before anything is stored, so a rejected track leaves the map and the
     * side tables untouched. Tracks that are not own tracks need a blog URL; own tracks may lack
     * one.
     */
    public void addTrack(Track theTrack)
    {
        if (theTrack.getTrackId() == null) {
            throw new IllegalArgumentException("Keine Track-Id " + theTrack);
        }
        if (theTrack.getName() == null || theTrack.getName().trim().length() == 0) {
            throw new IllegalArgumentException("Kein Name " + theTrack);
        }
        if (! theTrack.isOwnTrack() && theTrack.getBlogUrl() == null) {
            throw new IllegalArgumentException("Keine Blog-URL " + theTrack);
        }
        if (theTrack.getTrackUrl() == null) {
            throw new IllegalArgumentException("Keine Track-URL " + theTrack);
        }
        if (theTrack.getOrigin() == null) {
            throw new IllegalArgumentException("Kein Startpunkt " + theTrack);
        }
        // The message names both the new and the stored track so the clash can be found in the
        // source data.
        if (this.tracks.containsKey(theTrack.getTrackId())) {
            throw new IllegalArgumentException("doppelte TrackId " + theTrack.getTrackId() + " " + theTrack.getName() + " " +
                this.tracks.get(theTrack.getTrackId()).getName());
        }

        this.tracks.put(theTrack.getTrackId(), theTrack);
        // The side tables are fed after the put. A null activity lands under the null key in the
        // maxima maps, while addActivity records it as the empty string.
        setIfMaxAltitude(theTrack.getActivity(), theTrack.getAltitude());
        setIfMaxDistance(theTrack.getActivity(), theTrack.getDistance());
        setIfMaxDuration(theTrack.getActivity(), theTrack.getDurationInMs());
        addActivity(theTrack.getActivity());
        addKeywords(theTrack.getKeywords());
    }


    /**
     * Returns a sorted copy, so callers may change the list without touching the stored set.
     */
    public List<String> getActivities()
    {
        List<String> anActivityList = new ArrayList<String>(this.activities);
        Collections.sort(anActivityList);
        return anActivityList;
    }


    /**
     * Returns the live set itself; changes made by the caller change the database's keywords.
     */
    public Set<String> getKeywords()
    {
        return this.keywords;
    }


    /**
     * Falls back to the ALL_ACTIVITIES maximum when the activity has no entry, for example an
     * activity that no stored track has.
     */
    public int getMaxAltitude(String theActivity)
    {
        Integer anAltitude = this.maxAltitude.get(theActivity);
        if (anAltitude == null) {
            return this.maxAltitude.get(ALL_ACTIVITIES);
        }
        else {
            return anAltitude;
        }
    }


    /**
     * Rounded up to a whole number: a maximum of 12.3 is returned as 13.
     */
    public int getMaxDistance(String theActivity)
    {
        Float aDistance = this.maxDistance.get(theActivity);
        if (aDistance == null) {
            return (int)Math.ceil(this.maxDistance.get(ALL_ACTIVITIES));
        }
        else {
            return (int)Math.ceil(aDistance);
        }
    }


    /**
     * The stored value is divided by Track.HOUR_TO_MS_FACTOR and rounded up, with the same
     * ALL_ACTIVITIES fallback as the other getters.
     */
    public int getMaxDuration(String theActivity)
    {
        Long aDuration = this.maxDuration.get(theActivity);
        if (aDuration == null) {
            return (int)Math.ceil(this.maxDuration.get(ALL_ACTIVITIES) / Track.HOUR_TO_MS_FACTOR);
        }
        else {
            return (int)Math.ceil(aDuration / Track.HOUR_TO_MS_FACTOR);
        }
    }


    /**
     * Builds a new list of the tracks marked as own; TrackDbLoader passes this list to
     * TrackDbSaver to write back the own-tracks file.
     */
    public List<Track> getOwnTrackDb()
    {
        List<Track> anOwnTracks = new ArrayList<Track>();
        for (Track aTrack : getTracks()) {
            if (aTrack.isOwnTrack()) {
                anOwnTracks.add(aTrack);
            }
        }
        return anOwnTracks;
    }


    public Track getTrack(Long theTrackId)
    {
        return this.tracks.get(theTrackId);
    }


    /**
     * Returns the map's live values view, so it reflects later additions and removals.
     */
    public Collection<Track> getTracks()
    {
        return this.tracks.values();
    }


    /**
     * Removal is by id, so any track object with the same id removes the stored one.
     */
    public void removeTrack(Track theTrack)
    {
        this.tracks.remove(theTrack.getTrackId());
    }


    /**
     * Without a blog URL, every track goes through filter. With one, the other criteria are
     * ignored and the first track whose blog URL equals it, with or without a trailing slash, is
     * returned alone. If several match, HashMap iteration order decides which one.
     */
    public List<Track> search(TrackSearchParameter theParameter)
    {
        List<Track> aResultset = new ArrayList<>();
        for (Track aTrack : this.tracks.values()) {
            if (theParameter.blogURL == null) {
                if (filter(aTrack, theParameter)) {
                    aResultset.add(aTrack);
                }
            }
            else {
                if (aTrack.getBlogUrl() != null &&
                        (theParameter.blogURL.equals(aTrack.getBlogUrl().toString()) ||
                            (theParameter.blogURL + "/").equals(aTrack.getBlogUrl().toString()))) {
                    return Collections.singletonList(aTrack);
                }
            }
        }
        // When no track matches the blog URL, the URL is cleared on the caller's parameter object
        // and all tracks are returned, so a later search with the same parameter runs the normal
        // filter.
        if (aResultset.isEmpty() && theParameter.blogURL != null) {
            theParameter.blogURL = null;
            aResultset.addAll(getTracks());
        }
        return aResultset;
    }
}
