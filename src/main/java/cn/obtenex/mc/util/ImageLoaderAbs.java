/*
 * Wraps the shared Universal Image Loader singleton with helpers that set an ImageView's scale
 * type and choose display options. Subclasses supply the option sets through setOptions,
 * setRoundOptions and setShowStubImage. The show methods first turn a raw string into a URI the
 * loader accepts.
 */
package cn.obtenex.mc.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public abstract class ImageLoaderAbs {

	public void displayImage(DisplayImageOptions options, String path, ImageView imageView){
		ImageLoader imageLoader=ImageLoader.getInstance();

        imageLoader.displayImage(path, imageView ,options);
	}
	
	public void roundDisplayImage(int round,String path, ImageView imageView){
		ImageLoader imageLoader=ImageLoader.getInstance();
		imageLoader.displayImage(path, imageView, setRoundOptions(round));
	}

	public void displayImage(String path, ImageView imageView){
		ImageLoader imageLoader=ImageLoader.getInstance();
		imageLoader.displayImage(path, imageView, setOptions());
	}
	/**
	 * 缩略图，要放小的一边居中
	 * @param targetImageSize
	 * @param path
	 * @param fakeImage
	 */
	public void displayImageZoomSmall(ImageSize targetImageSize, String path, ImageView fakeImage) {
		fakeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(path, fakeImage, setOptions());
	}


	/**
	 * 缩略图，要放小的一边居中
	 * @param path
	 * @param imageView
	 */
	public void displayImageZoomSmall(String path, ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(path, imageView, setOptions());
	}

	public void showImage(ImageView imageView, String imagePath) {
		try {
			// The parse is the test: a numeric string is set directly as a drawable resource id.
			// Any other string throws here and falls through to the path branch.
			Integer.valueOf(imagePath);
			imageView.setImageResource(Integer.valueOf(imagePath));
		} catch (NumberFormatException e) {
			String path;
			if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
				path = imagePath;
			} else {
				path = "file://" + imagePath;
			}
			displayImageCenterCrop(path, imageView);
		}
	}
	public void showImageFitCenter(ImageView imageView, String imagePath) {
		String path;
		try {
			Integer.valueOf(imagePath);
			path = ImageDownloader.Scheme.DRAWABLE.wrap(imagePath);
		} catch (NumberFormatException e) {
			if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
				path = imagePath;
			} else {
				path = "file://" + imagePath;
			}
		}
		displayImageFitCenter(path, imageView);
	}

	public void displayImageCenterCrop(String path, ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(path, imageView, setOptions());
	}

	public void displayImageFitCenter(String path, ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(path, imageView, setOptions());
	}
	
	// 全局性的设置
	protected abstract DisplayImageOptions setOptions();

	protected abstract DisplayImageOptions setRoundOptions(int round);
	
	// 对某一调图片定制的
	public abstract DisplayImageOptions setShowStubImage(int res, int resFailure);
}
