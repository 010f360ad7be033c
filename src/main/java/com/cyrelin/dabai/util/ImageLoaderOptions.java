/*
 * Holds image size and cache limits plus shared Universal Image Loader display presets, so views
 * reuse one setup per kind of image. Each preset shows a placeholder while loading, for an empty
 * URI and on failure, and caches in memory and on disk. The presets differ in placeholder image
 * and in corner rounding.
 */
package com.cyrelin.dabai.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cyrelin.dabai.R;

public class ImageLoaderOptions {
	/**
	 * 1024 * 1024 * 50 bytes is 50 MB of disk cache; the memory cache limit below is 2 MB.
	 */
	public static final int MAX_IMAGE_DISK_CACHE_SIZE = 1024 * 1024 * 50;
	public static final int MAX_IMAGE_WIDTH = 480;
	public static final int MAX_IMAGE_HEIGHT = 800;
	public static final int MAX_IMAGE_MEMORY_CACHE_SIZE = 1024 * 1024 * 2;
	public static final int MAX_IMAGE_DISK_FILE_COUNT = 200;
	/**
	 * A corner radius of 150 px turns head images up to 300 px across into full circles.
	 */
	public static final DisplayImageOptions ROUND_OPTION = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_head_default_icon)
			.showImageForEmptyUri(R.drawable.ic_head_default_icon)
			.showImageOnFail(R.drawable.ic_head_default_icon).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(150))
			.build();
	/**
	 * No displayer is set, so message images keep square corners and use the loading icon as their
	 * placeholder.
	 */
	public static final DisplayImageOptions MSG_OPTION = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ico_photoloading)
			.showImageForEmptyUri(R.drawable.ico_photoloading)
			.showImageOnFail(R.drawable.ico_photoloading)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();
	/**
	 * showStubImage and cacheOnDisc are the library's older names for showImageOnLoading and
	 * cacheOnDisk; a radius of 20 only softens the corners.
	 */
	public static DisplayImageOptions optionsSomeRound = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_head_default_icon).showImageForEmptyUri(R.drawable.ic_head_default_icon)
	.showImageOnFail(R.drawable.ic_head_default_icon).cacheInMemory(true)
	.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
	.build();
	public static DisplayImageOptions optionsRoundByImg = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_img).showImageForEmptyUri(R.drawable.default_img)
	.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
	.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
	.build();
	/**
	 * Same settings as optionsRoundByImg, but without rounding.
	 */
	public static DisplayImageOptions optionsImg = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_img).showImageForEmptyUri(R.drawable.default_img)
	.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
	.cacheOnDisc(true).build();
}
