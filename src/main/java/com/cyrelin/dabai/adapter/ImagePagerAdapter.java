/*
 * Supplies a ViewPager with one page per banner: an ImageView that Universal Image Loader fills
 * asynchronously from the banner's image URL, cropped to fill the page. The view itself is
 * returned as the page key, which is why isViewFromObject compares by identity and destroyItem can
 * cast the key back to a View.
 */
package com.cyrelin.dabai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrelin.dabai.model.Banner;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The banner carousel's pages: one picture a banner, loaded from its URL.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<Banner> mBanners;

	public ImagePagerAdapter(Context context, List<Banner> banners) {
		this.mContext = context;
		this.mBanners = banners;
	}

	@Override
	public int getCount() {
		// The caller's list is kept by reference, so changing it needs a notifyDataSetChanged
		// call; a null list makes this throw.
		return mBanners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(mBanners.get(position).getImage_url(), image,
				ImageLoaderOptions.optionsImg);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
