/*
 * Application subclass that sets up process-wide services once, when the app starts. onCreate
 * records the instance, then installs the crash handler and configures the global ImageLoader. It
 * then builds two display-option sets that views fetch through the getters. getInstance returns
 * null until onCreate has run.
 */
package com.beltevan.yikouguo_m.common;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.tools.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class InitAppliction extends Application {
	/**
	 * Assigned in onCreate, before init runs, so code reached from init can already call
	 * getInstance.
	 */
	private static InitAppliction mInstance = null;
	private DisplayImageOptions options;
	/**
	 * Header-image options. They cache in memory only and do not reset the view before loading,
	 * unlike options.
	 */
	private DisplayImageOptions options_heard;
	private static int TIMEOUT = 8000;// 超时

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
	public DisplayImageOptions getOptions_heard() {
		return options_heard;
	}
	public void setOptions_heard(DisplayImageOptions options_heard) {
		this.options_heard = options_heard;
	}
	public static InitAppliction getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// init must run after super.onCreate so that getApplicationContext is usable.
		init();

	}

	private void init() {
		// 初始化CrashHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this.getApplicationContext());
		// The ImageLoader is configured before the option sets are built. Both must exist before
		// any view loads an image.
		initStrictMode();
		initImageLoader(getApplicationContext());

		// Used for general images. The same drawable shows while loading, on failure and for an
		// empty URI. Results are kept in both the memory cache and the disk cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		options_heard = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_pic)
		.showImageOnFail(R.drawable.no_pic)
		.showImageForEmptyUri(R.drawable.no_pic).cacheInMemory(true)
		.build();
	}

	public void initStrictMode() {
	}

	/**
	 * Static, so it can be called with any Context, but it has to run before
	 * ImageLoader.getInstance() is used to display images.
	 */
	public static void initImageLoader(Context context) {
		// The disk cache goes to <external storage>/YiKouGuo_m/cache.
		String path = Environment.getExternalStorageDirectory()+FinalVarible.PROJECT_PATH;
		// The LRU disk cache keeps the folder to 50 MB and 80 files; a folder it can't open is
		// used without a limit.
		DiskCache diskCache;
		try {
			diskCache = new LruDiskCache(new File(path+"/cache"), null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 80);
		} catch (IOException e) {
			diskCache = new UnlimitedDiskCache(new File(path+"/cache"));
		}
		// NORM_PRIORITY - 2 runs the load threads at priority 3. LIFO loads the newest requests
		// first. Only one decoded size of each image is kept in memory, and images are capped at
		// 480 by 320 when decoded for the memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))// lru 内存缓存方式
				.memoryCacheSize(10 * 1024 * 1024)// 10m 最多缓存
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)// 50m
				.memoryCacheExtraOptions(480, 320)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.diskCache(diskCache)
				.diskCacheFileCount(80)// 80文件
				.writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @Description: 应用程序全局配置
	 */
	public static class Config {

		public static final boolean DEVELOPER_MODE = false;
	}
}
