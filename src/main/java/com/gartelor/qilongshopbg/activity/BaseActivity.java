/*
 * Shared base for the app's screens that adds four services on top of QActivity. A network-error
 * view, once passed to setNetworkErrorView, is shown or hidden on resume and on the connect and
 * disconnect callbacks, and tapping it opens the system wireless settings. Hold data stores
 * Java-serialized objects in a preference file named after the concrete class, so each subclass
 * has its own store. A single progress popup is created on first use, and checkVesion compares the
 * installed version code with the server's and offers an update; off Wi-Fi, the download waits for
 * the user's consent.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.core.QActivity;
import com.gartelor.qilongshopbg.qilonglibs.core.GartelorApplication;
import com.gartelor.qilongshopbg.qilonglibs.version.VersionManager;
import com.gartelor.qilongshopbg.widget.PopProgressBar;
import com.gartelor.qilongshopbg.widget.QDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class BaseActivity extends QActivity {

	/**
	 * Null until setNetworkErrorView runs; every later use checks for null, so screens without
	 * this view skip the banner logic.
	 */
	private View $network_error;

	protected void setNetworkErrorView(View v) {
		$network_error = v;
		$network_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent;
				// API levels above 10 use the public settings action, while older ones target the
				// settings component directly.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		// Set right away so the banner is correct before any connect or disconnect callback
		// arrives.
		$network_error.setVisibility(isConnected() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Set in onCreate and used by the update dialog's confirm handler when it calls isWifi.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ($network_error != null)
			$network_error.setVisibility(isConnected() ? View.GONE
					: View.VISIBLE);
	}

	@Override
	public void onConnect(int type) {
		super.onConnect(type);
		if ($network_error != null)
			$network_error.setVisibility(View.GONE);
	}

	@Override
	public void onDisConnet() {
		super.onDisConnet();
		if ($network_error != null)
			$network_error.setVisibility(View.VISIBLE);
	}

	private static final String PREF_HOLD_DATA_KEY = "gartelor_hold_data_key";
	private String pref_hold_data_name;
	private SharedPreferences pref_hold_data;

	/**
	 * The name is built once per instance from the runtime class, e.g. "gartelor_hold_data_" plus
	 * the BackCardActivity class name, so different subclasses never read each other's data.
	 */
	private String getPrefHoldDataName() {
		if (pref_hold_data_name == null)
			pref_hold_data_name = "gartelor_hold_data_" + this.getClass().getName();
		return pref_hold_data_name;
	}

	private SharedPreferences getHoldDataPref() {
		if (pref_hold_data == null) {
			pref_hold_data = getSharedPreferences(getPrefHoldDataName(), Context.MODE_PRIVATE);
		}
		return pref_hold_data;
	}

	/**
	 * 获取 Hold Data
	 */
	protected Object getHoldData(String key) {
		// Undoes setHoldData: URL-decode, turn each char back into one byte via ISO-8859-1, then
		// deserialize. A missing key and any decoding or class error both return null, so callers
		// cannot tell them apart.
		String content = getHoldDataPref().getString(key, null);
		if (content == null) {
			return null;
		} else {
			try {
				String redStr = URLDecoder.decode(content, "UTF-8");
				ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
				ObjectInputStream ois = new ObjectInputStream(bais);
				Object obj = ois.readObject();
				ois.close();
				bais.close();
				return obj;
			} catch (Exception ex) {
				return null;
			}
		}
	}

	protected Object getHoldData() {
		return getHoldData(PREF_HOLD_DATA_KEY);
	}

	/**
	 * obj must be Serializable; otherwise the exception is printed and the previous value stays.
	 * ISO-8859-1 maps each byte to one char without loss, URL encoding turns the result into plain
	 * ASCII for the string preference, and commit writes it before returning.
	 */
	protected void setHoldData(String key, Object obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			String ret = baos.toString("ISO-8859-1");
			oos.close();
			baos.close();
			String str = URLEncoder.encode(ret, "UTF-8");
			getHoldDataPref().edit().putString(key, str).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void setHoldData(Object obj) {
		setHoldData(PREF_HOLD_DATA_KEY, obj);
	}

	private PopProgressBar $progress;

	@Override
	protected void showProgress() {
		showProgress("");
	}

	protected void showProgress(String text) {
		// One popup per activity is reused by later calls; showProgress() shows it with an empty
		// message.
		if ($progress == null)
			$progress = new PopProgressBar(this);
		$progress.setMessage(text);
		$progress.show();
	}

	@Override
	protected void hideProgress() {
		// Does nothing if showProgress was never called.
		if ($progress != null)
			$progress.hide();
	}

	private int version_code = -1;
	private boolean is_version_force_update;

	protected void checkVesion() {
		
		// No version info means no dialog, and a failure to read the installed version also ends
		// the check silently.
		VersionManager.VersionInfo version_info = VersionManager.getNewVersionInfoWithUpdateStatus();
		if (version_info != null) {
			int currentVserion;
			try {
				currentVserion = this.getVersionCode();
			} catch (Exception e) {
				return;
			}
			if (currentVserion < version_info.getVersionCode()) {
				// For a forced update, cancelling exits the whole app and touching outside the
				// dialog does not dismiss it.
				is_version_force_update = version_info.getIsForce();
				QDialog confirmDialog = new QDialog(this);
				confirmDialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					
					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						isWifi(context);
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						if (is_version_force_update)
							GartelorApplication.AppExit();
						else {
							dialog.dismiss();
						}
					}
					
				});
				if (is_version_force_update) {
					confirmDialog.setCanceledOnTouchOutside(false);
				}
				confirmDialog.show("版本更新", version_info.getIntro());
			}
		}
	}

	public int getVersionCode() throws PackageManager.NameNotFoundException {
		// -1 marks the cached value as not yet read; the first call queries the PackageManager and
		// later calls reuse the result.
		if (version_code == -1) {
			PackageManager mgr = getPackageManager();
			PackageInfo pi = mgr.getPackageInfo(this.getPackageName(), 0);
			version_code = pi.versionCode;
		}
		return version_code;
	}
	
	
	/**
	 * Starts the update download at once on Wi-Fi; otherwise it waits until the user confirms a
	 * dialog quoting the download size from the gartelor_size string. Having no active network
	 * also takes the dialog path.
	 */
	public static void isWifi(Context cox) {
		ConnectivityManager mgr = (ConnectivityManager) cox
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
			// 如果是wifi,那么直接下载
			VersionManager.download();
		else {
			QDialog build = new QDialog(cox);
			build.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					VersionManager.download();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			});
			// 如果不是wifi，询问用户
			build.show("温馨提示！",
					"您当前使用非WiFi网络，下载将产生" + cox.getString(R.string.gartelor_size)
							+ "流量，是否继续下载？");
		}
	}
}
