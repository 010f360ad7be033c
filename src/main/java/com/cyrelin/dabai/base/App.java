/*
 * Application subclass holding process-wide state: a static self-reference set in onCreate, a weak
 * list of registered activities that exit() finishes before ending the process, and static version
 * fields. onCreate configures the shared ImageLoader and reads the installed versionCode and
 * versionName into localVersion and localVersionName. It then passes the handler to
 * UploadFileTask, whose reply overwrites serverVersion and UpdateUrl. Until that reply arrives,
 * those two fields keep their defaults of 2 and an empty string.
 */
package com.cyrelin.dabai.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.task.UploadFileTask;
import com.cyrelin.dabai.model.Update;
import com.cyrelin.dabai.util.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class App extends Application {

	public static final String TAG= App.class.getSimpleName( );
	public static int LEFT_MENU_PAGE=1;
	private static	App instance;

	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	private boolean cancelUpdate;
	
	/**
	 * localVersion receives the int versionCode in onCreate, while serverVersion receives the
	 * float parsed from the update reply.
	 */
	public static float localVersion = 1 ;
	public static String localVersionName = "";
	public static float serverVersion = 2 ;
	public static String UpdateUrl = "";
	public static String downloadDir = "health/" ;
	/**
	 * Returns null until onCreate has run, since instance is assigned there.
	 */
	public static App getInstance(){
		return instance;
		
	}
	/**
	 * Activities are only added here, never removed, and held weakly so that finished ones can be
	 * collected; exit() finishes every one still alive.
	 */
	private static List<WeakReference<Activity>> mList = new LinkedList<WeakReference<Activity>>();
	
	public static void addActivity(Activity activity) {
		mList.add(new WeakReference<Activity>(activity));
	}
	
	/**
	 * System.exit runs in finally, so the process ends even if finishing an activity throws.
	 */
	public static void exit(){
		try {
			for(WeakReference<Activity> reference:mList){
				Activity activity = reference.get();
				// Entries whose activity has been collected return null and are skipped.
				if(activity!=null){
					activity.finish();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			System.exit(0);
		}
	}
	
	@Override
	public void onCreate() {
		Logger.i(TAG, "onCreate");
		// instance is assigned first, so getInstance returns this app during the rest of onCreate
		// and after.
		instance=this;
		super.onCreate();
		initImageLoader(getApplicationContext());
		getServerVersionCode() ;
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			// If the package lookup throws, localVersion and localVersionName keep their defaults.
			localVersion = packageInfo.versionCode;
			localVersionName = packageInfo.versionName;
			Logger.i(TAG, "localVersion:" + localVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The handler below expects the reply as a Message with what UPDATE, arg1 a status code
		// and obj an Update.
		UploadFileTask.getInstance().updateVsersion(handler);
	}

    private void getServerVersionCode() {
		
	}
    
	/**
     * 初始化ImageLoader
     * @param context
     */
    private void initImageLoader(Context context) {
        // The memory cache is one eighth of the VM heap limit, e.g. a 64 MB limit gives 8 MB; a
        // reported 0 falls back to 2 MB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int maxImageMemoryCacheSize = maxMemory == 0 ? (2 * 1024 * 1024) : maxMemory / 8;
        Logger.i(TAG, "ImageLoader maxImageMemoryCacheSize = " + maxImageMemoryCacheSize);

        // Images are capped at 480x800 in memory and at 50 MB and 200 MD5-named files on disk, and
        // the newest queued request loads first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(maxImageMemoryCacheSize))
                .memoryCacheExtraOptions(480, 800)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
    /**
     * Handler() binds to the looper of the thread that constructs App, so handleMessage and the
     * version fields it writes run on that thread.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only an UPDATE reply with HTTP_OK is taken as a version reply; everything else is ignored.
			case Constants.UPDATE:
				doMessage(msg);
				break;
			default:
				break;
			}
		}

		private void doMessage(Message msg) {
			switch (msg.arg1) {
			case Constants.HTTP_OK:
				Update update = (Update) msg.obj;
				// The version must be a numeric string, e.g. "1.2" gives 1.2f; Float.parseFloat
				// throws on anything else.
				serverVersion = Float.parseFloat(update.getVersion());
				UpdateUrl = update.getUrl() ;
				Logger.i(TAG, "serverVersion:" + serverVersion);
				break;
			default:
				break;
			}

		}
	};
	
	
}
