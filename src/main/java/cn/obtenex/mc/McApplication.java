/*
 * Runs once per process before any activity. It initializes the Universal Image Loader singleton
 * with default settings, which must happen before images are displayed, then calls the wrapper's
 * init.
 */
package cn.obtenex.mc;

import android.app.Application;

import cn.obtenex.mc.util.UmengWrapper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class McApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器，ImageLoaderAbs 的调用都需要先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UmengWrapper.init(this);
	}
}
