/*
 * Backs the detail ViewPager with two parallel lists, fragments and tabTitles, whose entries share
 * indices and must change together. The constructor builds the tabs in order: an optional blog
 * tab, an optional tab of photos for the followed track, then tracking, elevation profile and
 * statistics. It then attaches itself to the pager and selects a start tab. During recording, a
 * photo tab is appended at the end, and continueTrackRecording drops the followed photos tab.
 * Stable item ids come from the tab titles. instantiateItem and getItemPosition keep the lists in
 * step with the fragments the pager really shows.
 */
package de.galbetra.app.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.image.ImageGridFragment;
import de.galbetra.app.trackdb.Track;

import java.util.ArrayList;
import java.util.List;

class DetailPagerAdapter extends FragmentPagerAdapter implements Constants {

	private final DetailActivity activity;
	private final ViewPager pager;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private final ArrayList<String> tabTitles = new ArrayList<>();

	/**
	 * True only if a followed track exists, is in the track database and has at least one image.
	 */
	private boolean showFollowingImages = false;

	private final boolean showBlog;

	public DetailPagerAdapter(final DetailActivity activity,
			ViewPager pager, String tabTitle, boolean showBlog) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.pager = pager;
		this.showBlog = showBlog;

		Track trackFollowing = activity.getATContext().getTrackFollowing();
		if (trackFollowing != null
				&& activity.getATContext().getTrackDb().getTracks().contains(trackFollowing)) {
			// getImageSize is checked against zero, so a track without images gets no photo tab.
			showFollowingImages = activity.getATContext().getImages(trackFollowing).getImageSize(activity) > 0;
		}
		
		if (showBlog) {
			fragments.add(Fragment.instantiate(activity, BlogViewFragment.class.getName()));
			tabTitles.add(activity.getString(R.string.detail_tabtitle_blog));
		}
		if (showFollowingImages) {
			Bundle bundle = new Bundle();
			bundle.putLong(IMAGE_INTENT_TRACKID, activity.getATContext().getTrackFollowing().getTrackId());
			fragments.add(Fragment.instantiate(activity,
					ImageGridFragment.class.getName(), bundle));
			tabTitles.add(activity.getString(R.string.detail_tabtitle_photo));
		}
		fragments.add(Fragment
				.instantiate(activity, TrackingFragment.class.getName()));
		tabTitles.add(activity.getString(R.string.detail_tabtitle_track));

		fragments.add(Fragment.instantiate(activity,
				HoehenProfilFragment.class.getName()));
		tabTitles.add(activity.getString(R.string.detail_tabtitle_profile));

		fragments.add(Fragment.instantiate(activity,
				StatisticFragment.class.getName()));
		tabTitles.add(activity.getString(R.string.detail_tabtitle_statistic));

		// A limit of one less than the tab count keeps every page alive; for example, with 5 tabs
		// the limit is 4.
		this.pager.setOffscreenPageLimit(getTabTitles().size() - 1);
		this.pager.setAdapter(this);

		// An unknown title falls back to the default tab. With a blog that is index 0; without a
		// blog but with photos, index 1 is the tracking tab, for example in [photo, track,
		// profile, statistic]; with neither, index 0 is tracking.
		if (tabTitle != null && !tabTitles.contains(tabTitle)) {
			this.pager
					.setCurrentItem(showBlog ? 0 : showFollowingImages ? 1 : 0);
		} else {
			// A null title gives the same default; a known title selects its own index.
			this.pager.setCurrentItem(tabTitle != null ? tabTitles.indexOf(tabTitle) : showBlog ? 0 : showFollowingImages ? 1 : 0);
		}
	}

	private void addImageRecording(boolean autoselect) {
		Track recordingTrack = activity.getATContext().getTrackRecording();
		if (recordingTrack != null) {
			// The count is read before the new tab is added, so it equals the new count minus one
			// and keeps every page alive.
			int offscreenPageLimit = getTabTitles().size();
			pager.setOffscreenPageLimit(offscreenPageLimit);

			Bundle bundle = new Bundle();
			bundle.putLong(IMAGE_INTENT_TRACKID, recordingTrack.getTrackId());
			bundle.putBoolean(IMAGE_INTENT_IS_RECORDING, true);
			fragments.add(Fragment.instantiate(activity, ImageGridFragment.class.getName(), bundle));
			tabTitles.add(activity.getString(R.string.detail_tabtitle_photo_recording));
			notifyDataSetChanged();
			
			if (autoselect) {
				// The new tab was appended, so its position is the last index.
				selectTabAt(fragments.size() - 1);
			}
		}
	}

	private int getSelectedTab() {
		return pager.getCurrentItem();
	}

	private List<String> getTabTitles() {
		return tabTitles;
	}

	private void selectTabAt(int position) {
		pager.setCurrentItem(position);
	}

	public void addImageRecording() {

		addImageRecording(true);
	}

	/**
	 * Appends the recording photos tab without selecting it, then removes the followed photos tab.
	 * Without followed photos, nothing changes.
	 */
	public void continueTrackRecording() {
		if (showFollowingImages) {
			addImageRecording(false);

			// the following photos tab comes right after the blog tab, if there is one
			int followingIndex = showBlog ? 1 : 0;
			fragments.remove(followingIndex);
			tabTitles.remove(followingIndex);
			notifyDataSetChanged();
		} 
	}

	@Override
	public int getCount() {
		return getTabTitles().size();
	}

	public HoehenProfilFragment getHoehenProfilFragment() {
		for (Fragment candiate : fragments) {
			if (candiate instanceof HoehenProfilFragment) {
				return (HoehenProfilFragment) candiate;
			}
		}
		return null;
	}

	public ImageGridFragment getImageFollowingFragment() {
		for (Fragment candiate : fragments) {
			if (!(candiate instanceof ImageGridFragment)) {
				continue;
			}
			ImageGridFragment imageGridFragment = (ImageGridFragment) candiate;
			if (!imageGridFragment.isRecordingFragment()) {
				return imageGridFragment;
			}
		}
		return null;
	}

	public ImageGridFragment getImageRecordingFragment() {
		for (Fragment candiate : fragments) {
			if (!(candiate instanceof ImageGridFragment)) {
				continue;
			}
			ImageGridFragment captureFragment = (ImageGridFragment) candiate;
			if (captureFragment.isRecordingFragment()) {
				return captureFragment;
			}
		}
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Each tab keeps its fragment tag when other tabs are removed or inserted.
	 */
	@Override
	public long getItemId(int position) {
		// The title's hash serves as the id, so a tab keeps its id and fragment tag when its
		// position changes.
		return tabTitles.get(position).hashCode();
	}

	/**
	 * A fragment the pager finds by its tag (restored after a recreation, or re-attached)
	 * replaces the list entry, so the getters return the fragments shown.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Keeps the list entry identical to the fragment the pager holds, so indexOf in
		// getItemPosition and the getters find it.
		fragments.set(position, fragment);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// A fragment no longer in the list gets POSITION_NONE, so the pager destroys its page; the
		// others report their current index.
		int pos = fragments.indexOf(object);
		if (pos == -1) {
			return POSITION_NONE;
		} else {
			return pos;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTabTitles().get(position);
	}

	public String getSelectedTabTitle() {
		return tabTitles.get(getSelectedTab());
	}

	public StatisticFragment getStatisticFragment() {
		for (Fragment candiate : fragments) {
			if (candiate instanceof StatisticFragment) {
				return (StatisticFragment) candiate;
			}
		}
		return null;
	}

	public TrackingFragment getTrackingFragment() {
		for (Fragment fragment : fragments) {
			if (fragment instanceof TrackingFragment) {
				return (TrackingFragment) fragment;
			}
		}
		return null;
	}

	public void removeImageRecording() {
		if (getImageRecordingFragment() != null) {
			// If the last tab is selected, the selection moves to the first tab before that tab is
			// removed.
			if (getSelectedTab() == tabTitles.size() - 1) {
				selectTabAt(0);
			}
			// addImageRecording appends the recording tab, so it is removed from the last position
			// of both lists.
			final int position = fragments.size() - 1;
			fragments.remove(position);
			tabTitles.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void selectTrackingTab() {
		// Uses the tracking fragment's current index, which moves when tabs before it are removed.
		pager.setCurrentItem(fragments.indexOf(getTrackingFragment()));
	}
}
