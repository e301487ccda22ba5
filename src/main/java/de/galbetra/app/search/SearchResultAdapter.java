/*
 * Supplies search-result tracks to a list view, one alternately coloured row per track, and keeps
 * them in a chosen sort order. setTracks adopts a new result list and immediately sorts it by the
 * remembered sort type. sort(SortEnum) reorders in place and remembers the new type for later
 * calls. addTrack and removeTrack change the list without re-sorting. Tapping a row opens the
 * track detail on the shared MainActivity, first loading the track through TrackLoaderTask when it
 * is not yet loaded.
 */
package de.galbetra.app.search;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.galbetra.app.R;
import de.galbetra.app.main.MainActivity;
import de.galbetra.app.trackdb.LatiLong;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackLoaderListener;
import de.galbetra.app.trackdb.TrackLoaderTask;
import de.galbetra.app.trackdb.TrackUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Shared activity used for inflating rows, reading the map centre when sorting by gap, showing
     * the progress indicator and opening the detail view.
     */
    private final MainActivity activity;
    /**
     * The caller's list passed to setTracks is kept as is, not copied. Sorting and add/remove
     * therefore change that same list object.
     */
    private List<Track> tracks = new ArrayList<>();
    /**
     * Remembered sort type reused by sort() and setTracks. The constructor replaces this initial
     * value.
     */
    private SortEnum sortEnum=SortEnum.DISTANCE_UP;

    public SearchResultAdapter(final MainActivity mainActivity, final SortEnum sortEnum) {
        this.activity = mainActivity;
        this.sortEnum = sortEnum;
    }

    /**
     * Add one Track at the start of the List with Result-Tracks.
     * @param track the new Track
     */
    public void addTrack(final Track track) {
        // Inserting at index 0 ignores the current sort order, so the new track shows at the top
        // until the next sort() call.
        tracks.add(0,track);
        notifyDataSetChanged();
    }

    public int getCount() {
        return tracks.size();
    }

    public Object getItem(int position) {
        return tracks.get(position);
    }

    public long getItemId(int position) {
        // Uses the track's id as the row id, so row ids follow the tracks rather than their
        // positions.
        return tracks.get(position).getTrackId();
    }

    /**
     * Inflates a fresh row on every call and never reuses the recycled view passed in. Listeners
     * and colours are therefore always set from scratch.
     */
    public View getView(int position, View view, ViewGroup parent) {
        final Track track = tracks.get(position);
        // Layout for result.
        View resultView = activity.getLayoutInflater().inflate(R.layout.search_result_item, null);

        // Set the Track title and the snippet.
        TextView titleText = (TextView) resultView.findViewById(R.id.search_result_title);
        titleText.setText(TrackUtil.title(track));
        final TextView snipText = (TextView) resultView.findViewById(R.id.search_result_snippet);
        snipText.setText(TrackUtil.snippet(track, activity));

        // Show color depending on position.
        if (position % 2 == 1) {
            resultView.setBackgroundColor(Color.LTGRAY);
        } else {
            resultView.setBackgroundColor(Color.WHITE);
        }

        // Open the track detail, loading the track first if needed.
        resultView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An already loaded track opens at once. Otherwise the progress indicator is shown
                // and the detail opens from the loader callback.
                if(track.isTrackLoaded()){
                    activity.startDetail(track);
                }
                else {
                    // Show loading indicator.
                    activity.setProgressVisible(true);
                    TrackLoaderTask trackLoaderTask = new TrackLoaderTask(new TrackLoaderListener() {
                        @Override
                        public void trackLoaded(Track track) {
                            // A null load result opens no detail, but the progress indicator is
                            // still hidden below.
                            if(track!=null){
                                activity.startDetail(track);
                            }
                            activity.setProgressVisible(false);
                        }
                    }, activity);
                    trackLoaderTask.execute(track);
                }
            }
        });
        return resultView;
    }

    /**
     * Remove one track from the List with Result-Tracks
     * @param track the existing Track
     */
    public void removeTrack(Track track) {
        // Removal matches by equals. A track not in the list removes nothing, but the view is
        // still told the data changed.
        tracks.remove(track);
        notifyDataSetChanged();
    }

    /**
     * Set a completely new List with Result-Tracks.
     *
     * @param tracks Result-Tracks as a List with Tracks.
     */
    public void setTracks(List<Track> tracks) {
        // Sorting right away applies the remembered order to every new result list.
        this.tracks = tracks;
        sort(sortEnum);
        notifyDataSetChanged();
    }

    /**
     * Sort List with Result-Tracks.
     */
    public void sort() {
        sort(sortEnum);
    }


    /**
     * Sort List with Result-Tracks.
     *
     * @param sortType Type of sorting.
     */
    public void sort(SortEnum sortType) {
        // Stored first, so later calls to sort() or setTracks keep using this type.
        this.sortEnum=sortType;
        switch (sortType) {
            case GAP_MAP_CENTER:
                // The map centre is read only at sort time. Moving the map later does not reorder
                // the list until sort runs again.
                final LatLng center = activity.getMapCenter();
                final LatiLong mapiCenter= new LatiLong(center.latitude, center.longitude);
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        // Equal distances give 0, and because Collections.sort is stable, those
                        // tracks keep their current order.
                        return Double.compare(track1.getOrigin().distance(mapiCenter), track2.getOrigin().distance(mapiCenter));
                    }
                });
                break;
            case DISTANCE_UP:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        // Ascending by distance. Float.compare also gives a consistent order for
                        // NaN and signed zero.
                        return Float.compare(track1.getDistance(), track2.getDistance());
                    }
                });
                break;
            case DISTANE_DOWN:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        // The arguments are swapped, so the longest distance comes first.
                        return Float.compare(track2.getDistance(), track1.getDistance());
                    }
                });
                break;
            case DURATION_UP:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        return Float.compare(track1.getDuration(), track2.getDuration());
                    }
                });
                break;
            case DURATION_DOWN:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        return Float.compare(track2.getDuration(), track1.getDuration());
                    }
                });
                break;
            case ALTITUDE_UP:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        // Ascending by altitude. For example, 300 and 120 give 180, a positive
                        // result, so the 120 track sorts first.
                        return (track1.getAltitude() - track2.getAltitude());
                    }
                });
                break;
            case ALTITUDE_DOWN:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        return (track2.getAltitude() - track1.getAltitude());
                    }
                });
                break;
            case STARTTIME_OLDER_FIRST:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        Date l1 = track1.getStartDateTime();
                        Date l2 = track2.getStartDateTime();
                        // Tracks without a start time always go to the end. For example, for a
                        // null date against 2 given dates, 1 is returned and the null-date track
                        // sorts after both. Two null dates compare equal.
                        if (l1 == null) {
                            if (l2 == null) {
                                return 0;
                            }
                            else return 1;
                        }
                        else {
                            if (l2 == null) {
                                return -1;
                            }
                        }
                        return Long.compare(l1.getTime(), l2.getTime());
                    }
                });
                break;
            case STARTTIME_JUNGER_FIRST:
                Collections.sort(this.tracks, new Comparator<Track>() {
                    @Override
                    public int compare(final Track track1, final Track track2) {
                        Date l1 = track1.getStartDateTime();
                        Date l2 = track2.getStartDateTime();
                        if (l1 == null) {
                            if (l2 == null) {
                                return 0;
                            }
                            else return 1;
                        }
                        else {
                            // The same null handling as the older-first order applies, so missing
                            // start times also go last here, not first.
                            if (l2 == null) {
                                return -1;
                            }
                        }
                        // The times are swapped relative to the older-first order, so newer start
                        // times come first.
                        return Long.compare(l2.getTime(), l1.getTime());
                    }
                });
                break;
            default:
                // Each of the nine current constants has a case, so only a constant added without
                // a case arrives here.
                throw new IllegalArgumentException("Unknown Sort-Type");
        }
        // Notifies even when the order did not change, so the list always redraws after a sort.
        notifyDataSetChanged();
    }


}
