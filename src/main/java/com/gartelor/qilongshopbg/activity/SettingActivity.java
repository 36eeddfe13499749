/*
 * Settings screen for the logged-in user: changing the payment or login password, checking for an
 * app update, and logging out. Taps on rows reach onClick. The version row sends a signed getinfo
 * request, and its handler turns the reply into a VersionInfo, stores it and passes it to
 * checkVersion. checkVersion compares that with the installed version code and, through QDialog,
 * leads to isWifi, which starts the download at once on Wi-Fi or after confirmation otherwise.
 * isWifi and its dialog use the static context set in onCreate, so onCreate must run first.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.core.QApplication;
import com.gartelor.qilongshopbg.qilonglibs.core.GartelorApplication;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.io.SerializeHelper;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.version.VersionManager;
import com.gartelor.qilongshopbg.qilonglibs.version.VersionManager.VersionInfo;
import com.gartelor.qilongshopbg.widget.QDialog;
import com.gartelor.qilongshopbg.widget.QDialog.OnAlertDialogListener;

public class SettingActivity extends TitleActivity implements OnClickListener {

	@ViewInjector(id = R.id.tv_msg)
	TextView tv_msg;

	SharedPreferences preferences;
	Editor editor;
	/**
	 * A value of "1" labels the row as changing the payment password and anything else as setting
	 * one; onClick forwards the value to the next screen.
	 */
	String ispay = "1";
	@ViewInjector(click = true, id = R.id.lay_pay)
	LinearLayout lay_pay;
	@ViewInjector(click = true, id = R.id.lay_paw)
	LinearLayout lay_paw;
	@ViewInjector(click = true, id = R.id.lay_version)
	LinearLayout lay_version;
	@ViewInjector(click = true, id = R.id.btn_exit)
	Button btn_exit;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("设置");
		context = this;
		preferences = getSharedPreferences("qilongshop_data",
				Activity.MODE_PRIVATE);
		editor = getSharedPreferences("qilongshop_data",
				Activity.MODE_PRIVATE).edit();
		String ustatus = preferences.getString("ustatus",
				"");
		// Users whose stored ustatus is "2" get no payment-password row.
		if (ustatus.equals("2")) {
			lay_pay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		try {
			ispay = getIntent().getStringExtra("ispay");
		} catch (Exception e) {
			ispay = "1";
		}
		// getStringExtra returns null when the extra is absent, so null is treated like the
		// default "1".
		if (ispay == null) {
			ispay = "1";
		}

		if (ispay.equals("1")) {
			tv_msg.setText("修改支付密码");
		} else {
			tv_msg.setText("设置支付密码");
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_pay:
			Intent mIntent = new Intent();
			mIntent.setClass(this, XiugaipaypawActivity.class);
			mIntent.putExtra("ispay", ispay);
			startActivity(mIntent);
			break;
		case R.id.lay_paw:
			startActivity(new Intent(this, XiugaipawActivity.class));
			break;
		case R.id.lay_version:
			SharedPreferences preferences = getSharedPreferences(
					"qilongshop_data", Activity.MODE_PRIVATE);
			String userid = preferences.getString(
					"userid", "");
			String user_token = preferences.getString(
					"user_token", "");
			// The token digest for the version request covers client type, user token and user id,
			// in this order, followed by the shared key.
			String token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
					+ "&USER_TOKEN=" + user_token
					+ "&USERID=" + userid + "&" + SplashActivity.key);
			new HomeApi().getinfo(token, userid, user_token, handler);
			break;
		case R.id.btn_exit:
			// All four login fields are blanked and committed before LoginActivity starts, so the
			// stored credentials are already empty by then.
			editor.putString("user_token", "");
			editor.putString("userid", "");
			editor.putString("ustatus", "");
			editor.putString("user_passwd", "");
			editor.commit();
			startActivity(new Intent(this, LoginActivity.class));
			showMsg("您已退出登录");
			break;
		default:
			break;
		}
	}

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		public void onSuccess(JSONObject data) {
			Log.i("devlog", data.toString());
			if (data.getIntValue("code") != 100) {
				SettingActivity.this.showMsg(data.getString("msg"));
			} else {
				try {
					JSONObject response = data.getJSONObject("data");
					// The reply's versionno, isforceupdate (1 means forced), fileurl, instruction
					// and version fields fill the VersionInfo, and status is always set to 2. Any
					// exception while reading them is swallowed, so no dialog appears.
					VersionInfo version = new VersionInfo();
					version.setVersionCode(response.getIntValue("versionno"));
					version.setStatus(2);
					version.setIsForce((response.getIntValue("isforceupdate") == 1 ? true
							: false));
					version.setUrl(response.getString("fileurl"));
					version.setIntro(response.getString("instruction"));
					version.setVersionName(response.getString("version"));
					// The info is saved before the comparison, so it is stored even when the
					// installed version turns out to be current.
					setVersionInfo(version);
					checkVersion(version);
				} catch (Exception e) {
				}
			}
		};

	};
	/**
	 * Caches the installed version code; -1 means it has not been read yet.
	 */
	private int version_code = -1;
	private boolean is_version_force_update;
	private static VersionInfo version_info;

	private void checkVersion(VersionInfo version) {
		if (version != null) {
			int currentVserion;
			try {
				currentVserion = getVersionCode();
			} catch (Exception e) {
				// If the package lookup fails, the check ends silently with no toast or dialog.
				return;
			}

			// For example, installed 12 with server 12 shows the up-to-date toast, while installed
			// 12 with server 13 opens the update dialog.
			if (currentVserion >= version.getVersionCode()) {
				Toast.makeText(this, "已是最新版本", Toast.LENGTH_LONG).show();
			} else {
				is_version_force_update = version.getIsForce();
				QDialog dialog = new QDialog(this);

				dialog.setOnAlertDialogListener(new OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						isWifi(context);
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						// For a forced update, cancelling exits the whole app instead of just
						// closing the dialog.
						if (is_version_force_update) {
							GartelorApplication.AppExit();
						} else {
							dialog.dismiss();
						}
					}
				});

				// A forced update also cannot be dismissed by touching outside the dialog.
				if (is_version_force_update) {
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.show("版本更新", version.getIntro());
			}
		}
	}

	@Override
	public int getVersionCode() throws PackageManager.NameNotFoundException {
		// Only the first call queries PackageManager; later calls return the cached value.
		if (version_code == -1) {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version_code = info.versionCode;
		}
		return version_code;
	}

	static Context context;

	/**
	 * Keeps the info in the static field. When serialization yields a string, it writes that
	 * string to a separate preferences file; a null result leaves preferences unchanged.
	 */
	private static void setVersionInfo(VersionInfo vi) {
		version_info = vi;
		String infos = SerializeHelper.serialize(vi, "UTF-8");
		if (infos != null) {
			SharedPreferences tpref = QApplication.getInstance()
					.getSharedPreferences("gartelor_version_pref",
							Context.MODE_PRIVATE);
			tpref.edit().putString("gartelor_version_key_DATA", infos)
					.commit();
		}
	}

	/**
	 * cox supplies only the connectivity service; the toasts and the dialog use the static context
	 * field. A null active network counts as non-Wi-Fi, so the user is asked before downloading.
	 */
	public static void isWifi(Context cox) {
		ConnectivityManager conMan = (ConnectivityManager) cox
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			VersionManager.download();
			Toast.makeText(context, "已在后台下载，请稍后!", Toast.LENGTH_LONG).show();
		} else {
			QDialog dialog = new QDialog(context);
			dialog.setOnAlertDialogListener(new OnAlertDialogListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					VersionManager.download();
					Toast.makeText(context, "已在后台下载，请稍后!",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			// The size named in the warning comes from the gartelor_size string resource.
			dialog.show(
					"温馨提示！",
					"您当前使用非WiFi网络，下载将产生"
							+ context.getString(R.string.gartelor_size) + "流量，是否继续下载？");
		}
	}

}
