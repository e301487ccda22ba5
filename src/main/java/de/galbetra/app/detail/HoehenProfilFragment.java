/*
 * Draws an elevation profile with AChartEngine: a red line for the followed track and a blue line
 * for the recording track, plotting distance from start against calculated altitude, with waypoint
 * names as annotations at their nearest track point. One dataset and one renderer are shared, and
 * each series is added or removed together with its series renderer. TrackingListener callbacks
 * change the series and repaint the chart. The started flag is set in onCreateView and onStart and
 * cleared in onStop.
 */
package de.galbetra.app.detail;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.galbetra.app.GalbetraActivity;
import de.galbetra.app.R;
import de.galbetra.app.main.ATContext;
import de.galbetra.app.trackdb.Track;
import de.galbetra.app.trackdb.TrackPoint;
import de.galbetra.app.trackdb.Wpt;
import de.galbetra.app.tracking.TrackingListener;

import java.io.File;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HoehenProfilFragment extends Fragment implements TrackingListener, WayPointDialogListener {

	/**
	 * AChartEngine pairs series and series renderers by index, so additions and removals are made
	 * in pairs.
	 */
	private final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	private final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	/**
	 * Stays null until showProfile builds the chart; update and trackpointAdded then do nothing.
	 */
	private GraphicalView chartView;

	@BindView(R.id.chart) LinearLayout layout;

	private XYSeriesRenderer rendererFollowing;

	private XYSeriesRenderer rendererRecording;

	private XYSeries seriesFollowing;
	private XYSeries seriesRecording;

	private Track trackFollowing;
	
	/**
	 * showProfile builds nothing while this is false.
	 */
	private boolean started;
	
	private ATContext getATContext() {
		return ((GalbetraActivity) getActivity()).getATContext();
	}

	/**
	 * If a followed track is set but not loaded, or the fragment is stopped or detached, it
	 * returns before creating the chart, so chartView stays null. With no followed track, an empty
	 * chart with axes is still created.
	 */
	private void showProfile() {
		if (trackFollowing != null) {

			if (!trackFollowing.isTrackLoaded()) {
				return;
			}

			if (!started) {
				return;
			}

			if (getActivity() == null) {
				return;
			}


			seriesFollowing = new XYSeries(getString(R.string.profile_label_profile));
			for (TrackPoint point : trackFollowing.getTrackpoints()) {
				// Distance from start is the x value and calculated altitude the y value.
				seriesFollowing.add(point.distanceFromStart, point.calculatedAltitude);
			}

			for (final Wpt wpt : trackFollowing.getWaypoints()) {
				seriesFollowing.addAnnotation(wpt.name,
						wpt.nearestTrackPoint.distanceFromStart,
						wpt.nearestTrackPoint.calculatedAltitude);
			}

			dataset.addSeries(seriesFollowing);
			
			rendererFollowing = new XYSeriesRenderer();
			rendererFollowing.setColor(Color.RED);
			rendererFollowing.setLineWidth(4);
			rendererFollowing.setAnnotationsTextSize(20);
			rendererFollowing.setAnnotationsTextAlign(Paint.Align.LEFT);
			renderer.addSeriesRenderer(rendererFollowing);
		}

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setAxisTitleTextSize(30);
		renderer.setShowGridX(true);

		renderer.setXTitle(getString(R.string.profile_label_km));
		renderer.setYTitle(getString(R.string.profile_label_altitude_difference));
		renderer.setShowLegend(false);
		renderer.setLabelsTextSize(25);
		// Margins are top, left, bottom, right; the wide left side leaves room for the altitude
		// labels.
		renderer.setMargins(new int[] { 10, 70, 10, 10 });
		renderer.setGridColor(Color.WHITE);

		chartView = ChartFactory.getLineChartView(getActivity(),
				dataset, renderer);

		layout.addView(chartView);
	}

	/**
	 * Builds a fresh recording series from all points and waypoints, appends it with a blue
	 * renderer and then removes any earlier pair, so at most one recording series is shown.
	 */
	private void showTrackRecording(Track track) {

		XYSeries seriesRecording = new XYSeries(getString(R.string.profile_label_profile));
		for (TrackPoint point : track.getTrackpoints()) {
			seriesRecording.add(point.distanceFromStart, point.calculatedAltitude);
		}

		for (final Wpt wpt : track.getWaypoints()) {
			seriesRecording.addAnnotation(wpt.name,
					wpt.nearestTrackPoint.distanceFromStart,
					wpt.nearestTrackPoint.calculatedAltitude);
		}

		dataset.addSeries(seriesRecording);

		XYSeriesRenderer rendererRecording = new XYSeriesRenderer();
		rendererRecording.setColor(Color.BLUE);
		rendererRecording.setLineWidth(4);
		rendererRecording.setAnnotationsTextSize(20);
		rendererRecording.setAnnotationsTextAlign(Paint.Align.LEFT);

		renderer.addSeriesRenderer(rendererRecording);

		// replace the previously shown recording series
		if (this.seriesRecording != null) {
			renderer.removeSeriesRenderer(this.rendererRecording);
			dataset.removeSeries(this.seriesRecording);
		}
		this.seriesRecording = seriesRecording;
		this.rendererRecording = rendererRecording;

		// Repaints only if the chart exists.
		update();
	}

	private void update() {
		if (chartView != null) {
			chartView.repaint();
		}
	}

	@Override
	public void continueTrackRecording(Track track) {
		// Drops the followed profile so only the recording is drawn from now on. The track is no
		// longer the followed one, so its waypoint changes go to the recording series.
		renderer.removeSeriesRenderer(rendererFollowing);
		dataset.removeSeries(seriesFollowing);
		// With trackFollowing null, waypoint callbacks for this track update the recording series.
		trackFollowing = null;
		showTrackRecording(track);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The followed track is read once here; only continueTrackRecording changes it afterwards.
		this.trackFollowing = getATContext().getTrackFollowing();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hoehenprofil_fragment, container, false);
		ButterKnife.bind(this, rootView);
		// Set before showProfile, which returns early while the flag is false.
		started = true;
		showProfile();
		
		Track track = getATContext().getTrackRecording();
		if (track != null) {
			showTrackRecording(track);
		}
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
		// Rebuilds the recording series on every start. On first display it runs after
		// onCreateView, and the second build replaces the first.
		Track track = getATContext().getTrackRecording();
		if (track != null) {
			showTrackRecording(track);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	public void recordingStopped(File file) {
	}

	@Override
	public void refreshWaypoints(Track track) {
		// A track equal to the followed one updates the red series; any other track updates the
		// recording series. All annotations are cleared and added again from the track's
		// waypoints.
		if (track.equals(trackFollowing)) {
			seriesFollowing.clearAnnotations();
			for (final Wpt wpt : track.getWaypoints()) {
				seriesFollowing.addAnnotation(wpt.name, wpt.nearestTrackPoint.distanceFromStart,
						wpt.nearestTrackPoint.calculatedAltitude);
			}
		} else {
			seriesRecording.clearAnnotations();
			for (final Wpt wpt : track.getWaypoints()) {
				seriesRecording.addAnnotation(wpt.name, wpt.nearestTrackPoint.distanceFromStart,
						wpt.nearestTrackPoint.calculatedAltitude);
			}
		}

		update();
	}

	@Override
	public void trackDeleted(Track track) {
		if (track.equals(trackFollowing)) {
			renderer.removeSeriesRenderer(rendererFollowing);
			dataset.removeSeries(seriesFollowing);
		} else {
			renderer.removeSeriesRenderer(rendererRecording);
			dataset.removeSeries(seriesRecording);
		}

		update();
	}

	@Override
	public void trackpointAdded(Track track, TrackPoint point) {
		// Without a chart, points are ignored; showTrackRecording reads all points again when the
		// chart is next built.
		if (chartView == null) {
			return;
		}

		// The first point of a new recording builds the whole series from the track.
		if (seriesRecording == null) {
			showTrackRecording(track);
		} else {
			seriesRecording.add(point.distanceFromStart, point.calculatedAltitude);
		}

		chartView.repaint();
	}

	@Override
	public void waypointAdded(Track track, Wpt wpt) {
		seriesRecording.addAnnotation(wpt.name,
				wpt.nearestTrackPoint.distanceFromStart,
				wpt.nearestTrackPoint.calculatedAltitude);

		update();
	}

	@Override
	public void waypointChanged(Track track, Wpt oldWpt, Wpt newWpt) {
		// Removes the old waypoint's annotation by name, then adds the new one at its nearest
		// track point.
		waypointDeleted(track, oldWpt);
		if (track.equals(trackFollowing)) {
			seriesFollowing.addAnnotation(newWpt.name,
					newWpt.nearestTrackPoint.distanceFromStart,
					newWpt.nearestTrackPoint.calculatedAltitude);
		} else {
			seriesRecording.addAnnotation(newWpt.name,
					newWpt.nearestTrackPoint.distanceFromStart,
					newWpt.nearestTrackPoint.calculatedAltitude);
		}

		update();
	}

	@Override
	public void waypointDeleted(Track track, Wpt wpt) {
		if (track.equals(trackFollowing)) {
			// Only the first annotation whose title equals the waypoint name is removed, so
			// duplicates of the name are left in place.
			for (int i = 0; i < seriesFollowing.getAnnotationCount(); i++) {
				if (seriesFollowing.getAnnotationAt(i).equals(wpt.name)) {
					seriesFollowing.removeAnnotation(i);
					break;
				}
			}
		} else {
			for (int i = 0; i < seriesRecording.getAnnotationCount(); i++) {
				if (seriesRecording.getAnnotationAt(i).equals(wpt.name)) {
					seriesRecording.removeAnnotation(i);
					break;
				}
			}
		}

		update();
	}
}
