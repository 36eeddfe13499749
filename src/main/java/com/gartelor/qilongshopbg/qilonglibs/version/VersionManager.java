/*
 * Reads the pending update saved in shared preferences and downloads it. The stored text is a
 * VersionInfo turned into a string by SerializeHelper. download reads that info's url on a new
 * thread, writes the file to the app's external files directory, then goes back to the main thread
 * to start the package installer.
 */
package com.gartelor.qilongshopbg.qilonglibs.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gartelor.qilongshopbg.qilonglibs.core.QApplication;
import com.gartelor.qilongshopbg.qilonglibs.io.SerializeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;

public class VersionManager {

	/**
	 * The VersionInfo that SplashActivity or SettingActivity stored, or null.
	 */
	public static VersionInfo getNewVersionInfoWithUpdateStatus() {
		// A missing key and text that fails to deserialize both give null.
		String infos = QApplication.getInstance().getSharedPreferences("gartelor_version_pref", Context.MODE_PRIVATE)
				.getString("gartelor_version_key_DATA", null);
		return infos == null ? null : (VersionInfo) SerializeHelper.deserialize(infos, "UTF-8");
	}

	/**
	 * Downloads the stored version's url on a background thread (it outlives the calling screen),
	 * then opens the package installer.
	 */
	public static void download() {
		final Context context = QApplication.getInstance().getApplicationContext();
		new Thread() {

			@Override
			public void run() {
				try {
					// The file name is the same each time, so a new download overwrites the
					// previous apk.
					final File file = new File(context.getExternalFilesDir(null), "update.apk");
					InputStream in = new URL(getNewVersionInfoWithUpdateStatus().getUrl()).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
					out.close();
					in.close();
					// Posted to the main looper so the installer is started from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Required because the installer is started from the application
							// context, not from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Stored through Java serialization, and a fixed serialVersionUID of 1L lets saved data still
	 * be read after compatible field changes.
	 */
	public static class VersionInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int versionCode;
		private int status;
		private boolean isForce;
		private String url;
		private String intro;
		private String versionName;

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public boolean getIsForce() {
			return isForce;
		}

		public void setIsForce(boolean isForce) {
			this.isForce = isForce;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
	}
}
