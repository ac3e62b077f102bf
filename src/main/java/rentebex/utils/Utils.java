/*
 * Keeps one static Context that init replaces and getContext fills lazily, and routes every helper
 * through it: manifest meta-data, orientation, the app label, assets text and shutting the game
 * down. Once init is called with the Activity, later helpers use that Activity; before then the
 * lazy lookup supplies the Application.
 */
package rentebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SDK 通用工具：当前 Context、清单 meta-data 与应用信息
 */
public class Utils {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * 当前 Activity；Activity 启动前（应用启动时）为当前 Application
	 */
	public static Context getContext() {
		// Only reached while no context is set; reflection on ActivityThread.currentApplication
		// supplies the Application, and on failure the error is logged and null is returned.
		if (mContext == null) {
			try {
				mContext = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				ZLog.error("无法获取Application：" + e);
			}
		}
		return mContext;
	}

	public static String getMetaDataKey(String key) {
		return getMetaDataKey(key, null);
	}

	/**
	 * 读取清单中 application 的 meta-data，没有时返回默认值
	 */
	public static String getMetaDataKey(String key, String defaultValue) {
		try {
			Context context = getContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Values are read as Object and turned into strings, so a number or boolean meta-data
			// entry comes back as its text, for example 5 as "5".
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			ZLog.error("读取meta-data失败：" + key);
		}
		return defaultValue;
	}

	public static boolean getIsLandScape() {
		return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getAppName() {
		Context context = getContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 读取 assets 中的文本文件，读取失败时为 null
	 */
	public static String getAssetsText(String name) {
		try (InputStream in = getContext().getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// Decoded only after all bytes are collected, so multi-byte UTF-8 characters split
			// across 4096-byte reads stay intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			ZLog.error("读取assets文件失败：" + name);
			return null;
		}
	}

	/**
	 * 关闭游戏
	 */
	public static void close() {
		((Activity) getContext()).finish();
		// Finishing the Activity alone would leave the process alive; killing its own pid ends it.
		Process.killProcess(Process.myPid());
	}
}
