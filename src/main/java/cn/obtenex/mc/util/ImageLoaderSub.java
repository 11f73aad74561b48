/*
 * Supplies ImageLoaderAbs with its display options as a lazily created singleton. The default
 * options are built once and cached, and round options are built anew on each call.
 * setShowStubImage replaces the cached default.
 */
package cn.obtenex.mc.util;

import android.graphics.Bitmap;

import cn.obtenex.mc.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderSub extends ImageLoaderAbs {
	/**
	 * Created on the first getInstance call.
	 */
	private static ImageLoaderSub instance = null;
	private DisplayImageOptions defaultOptions;

	public static ImageLoaderSub getInstance() {
		if (instance == null) {
			instance = new ImageLoaderSub();
		}
		return instance;
	}

	// 图像缓存配置
	@Override
	protected synchronized DisplayImageOptions setOptions() {
		// Every call after the first returns the cached options, including options set by
		// setShowStubImage.
		if (defaultOptions != null) {
			return defaultOptions;
		} else {
			defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren)
			.showImageForEmptyUri(R.drawable.moren)
			.cacheInMemory(true)// 是否缓存内存
			.cacheOnDisk(true)// 是否缓存磁盘
			.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			return defaultOptions;
		}
	}

	@Override
	protected DisplayImageOptions setRoundOptions(int round) {
		// Adds a fail image, exact stretch scaling and corners rounded to a radius of round
		// pixels. RGB_565 stores 2 bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(round)).build();
		return options;
	}

	@Override
	public DisplayImageOptions setShowStubImage(int res,int resFailure) {
		// Overwrites the shared default, so every later call on this singleton that uses
		// setOptions shows these stubs, not just the next call.
		defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(res)
		.showImageForEmptyUri(resFailure)
		.cacheInMemory(true)// 是否缓存内存
		.cacheOnDisk(true)// 是否缓存磁盘
		.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		return defaultOptions;
	}

}
