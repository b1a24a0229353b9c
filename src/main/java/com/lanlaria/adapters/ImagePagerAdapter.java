/*
 * Pages through a list of image URLs, with an optional bitmap shown as an extra first page. When
 * headerBitmap is set, every URL page moves one position right, and getCount, instantiateItem and
 * getImageUrl all apply that offset.
 */
package com.lanlaria.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.dialogs.AppResources;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private final LayoutInflater inflater;
	private List<String> imageUrls;
	private Bitmap headerBitmap = null;

	public ImagePagerAdapter(LayoutInflater inflater, List<String> imageUrls) {
		this.inflater = inflater;
		this.imageUrls = imageUrls;
	}

	/**
	 * Duplicates are ignored; the list passed to the constructor is changed in place.
	 */
	public void addImageUrl(String url) {
		if (!imageUrls.contains(url)) {
			imageUrls.add(url);
		}
	}

	public void setHeaderBitmap(Bitmap headerBitmap) {
		this.headerBitmap = headerBitmap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With three URLs and a header the count is 4: page 0 shows the bitmap and page 2 shows
		// the URL at index 1.
		return imageUrls.size() + (headerBitmap != null ? 1 : 0);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.col_event_image, view, false);

		ImageView imageView = ButterKnife.findById(imageLayout, R.id.event_imageview);

		if (headerBitmap == null) {
			AppResources.getInstance().loadImage(imageUrls.get(position), imageView);
		}
		else {
			if (position == 0) {
				imageView.setImageBitmap(headerBitmap);
			}
			else {
				AppResources.getInstance().loadImage(imageUrls.get(position - 1), imageView);
			}
		}

		view.addView(imageLayout);

		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((LinearLayout)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Takes a pager position, not a list index; with a header set, position 0 is the bitmap and
	 * has no URL.
	 */
	public String getImageUrl(int index) {
		if (headerBitmap != null) {
			--index;
		}
		return imageUrls.get(index);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so the
		// offset from setHeaderBitmap is applied to the pages already shown.
		return POSITION_NONE;
	}
}
