/*
 * Supplies one fragment per live object to a pager, choosing an image viewer or a player by
 * whether the object has a thumbnail or a local video. getItem caches fragments by position and
 * destroyItem drops them, so a page that leaves the pager's range is built anew when it comes
 * back.
 */
package com.lanlaria.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lanlaria.activities.gallery.ImageFragment;
import com.lanlaria.activities.gallery.PlayerFragment;
import com.lanlaria.model.LiveObject;

import org.parceler.Parcels;

import java.util.List;

public class LivePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	private List<LiveObject> objects;
	/**
	 * Caches fragments by position while their pages are alive.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<>();

	public LivePagerAdapter(FragmentManager fm, List<LiveObject> objects) {
		super(fm);
		this.objects = objects;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			fragment = createFragment(objects.get(position));
			fragments.put(position, fragment);
		}
		return fragment;
	}

	private Fragment createFragment(LiveObject object) {
		Fragment out;
		// An object with no thumbnail (null or empty) and no local video gets ImageFragment; any
		// other object gets PlayerFragment.
		if ((object.getThumb() == null || object.getThumb().isEmpty()) && object.getLocalVideo() == null) {
			out = new ImageFragment();
		}
		else {
			out = new PlayerFragment();
		}

		Bundle bundle = new Bundle();
		// The object reaches the fragment as a Parceler-wrapped argument under the key "OBJECT".
		bundle.putParcelable("OBJECT", Parcels.wrap(object));
		out.setArguments(bundle);

		return out;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cache entry is removed before the base class releases the fragment, so getItem never
		// returns a fragment that has already been destroyed.
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return objects.size();
	}
}
