/*
 * Splash screen that signs and sends the start-up requests, checks for a newer app version, then
 * logs the user back in and opens the screen that fits their account status. onCreate sets a
 * 3-second deadline, fetches the signing key, and on a timer requests app info through handler. A
 * successful reply goes to checkVersion, which either shows an update dialog or waits out the rest
 * of the deadline before gotoNextActivity. That method logs in with stored credentials, and
 * handler_login routes by the returned ustatus. The editor, preferences and static key fields are
 * shared by all these callbacks.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.core.QApplication;
import com.gartelor.qilongshopbg.qilonglibs.io.SerializeHelper;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.version.VersionManager;
import com.gartelor.qilongshopbg.widget.QDialog;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

	/**
	 * Last version record from the server, kept in this static field and also saved to its own
	 * preferences file by setVersionInfo.
	 */
	private static VersionManager.VersionInfo version_info;
	/**
	 * Signing secret appended to every request signature; other screens read it as
	 * SplashActivity.key. It is set only when getkey answers with code 100.
	 */
	public static String key;
	private Timer timer;
	/**
	 * Time before which the splash stays visible; checkVersion uses it to wait out the rest of the
	 * 3 seconds.
	 */
	private long expire;
	private SharedPreferences.Editor editor;
	SharedPreferences preferences;
	/**
	 * Copy of isforceupdate; 1 makes cancelling the update dialog close the app instead of going
	 * on.
	 */
	int update=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// c is computed right after expire, so it comes out at about 3000 ms and the delayed
		// branch is the one taken.
		expire = System.currentTimeMillis() + 3000L;
		long c = expire - System.currentTimeMillis();
		if (c <= 0) {
			String token = MD5Util.getMD5String(
					"CLIENT_TYPE=MMandroid&USER_TOKEN="
							+ preferences.getString("user_token", "") + "&USERID="
							+ preferences.getString("userid", "") + "&" + key);
			HomeApi home = new HomeApi();
			home.getinfo(token, preferences.getString("userid", ""),
					preferences.getString("user_token", ""), handler);
		} else {
			timer = new Timer();
			// After the delay the task signs with the current key and asks for app info; the reply
			// goes to handler.
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					String token = MD5Util.getMD5String(
							"CLIENT_TYPE=MMandroid&USER_TOKEN="
									+ preferences.getString("user_token", "") + "&USERID="
									+ preferences.getString("userid", "") + "&" + key);
					HomeApi home = new HomeApi();
					home.getinfo(token, preferences.getString("userid", ""),
							preferences.getString("user_token", ""), handler);
				}
			}, c);
			// This editor is also used later by the getkey callback and handler_login, so it must
			// be set before those replies arrive.
			editor = getSharedPreferences("qilongshop_data", MODE_PRIVATE).edit();
			HomeApi home = new HomeApi();
			// On code 100 the key is kept in the static field and in qlshop_key, then used at once
			// to sign index; the reply's levelinfo.isauth is stored. Other codes only show the
			// server message.
			home.getkey(new GartelorJsonHttpResponseHandler() {
				public void onSuccess(JSONObject json) {
					int code = json.getIntValue("code");
					if (code != 100) {
						showMsg(json.getString("msg"));

					} else {
						try {
							JSONObject object = json.getJSONObject("data");
							key = object.getString("key");
							editor.putString("qlshop_key", key);
							editor.commit();
							// 秘钥返回后再签名请求 index
							String userid = preferences.getString("userid", "");
							String user_token = preferences.getString("user_token", "");
							String token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
									+ user_token + "&USERID=" + userid + "&" + key);
							home.index(token, userid, user_token, new GartelorJsonHttpResponseHandler() {
								public void onSuccess(JSONObject json) {
									if (json.getIntValue("code") == 100) {
										try {
											JSONObject levelinfo = json.getJSONObject("data")
													.getJSONObject("levelinfo");
											editor.putString("isauth", levelinfo.getString("isauth"));
											editor.commit();
										} catch (Exception e) {

										}
									}
								};
							});
						} catch (Exception e) {

						}
					}
				};
			});
			// The timer task and the getkey callback read preferences; both run after this
			// assignment.
			preferences = getSharedPreferences("qilongshop_data", MODE_PRIVATE);
		}
	}

	// 启动登录
	private void gotoNextActivity() {
		preferences = getSharedPreferences("qilongshop_data", MODE_PRIVATE);
		String user_name = preferences.getString("user_name", "");
		String user_passwd = preferences.getString("user_passwd", "");
		// No stored name or password means no automatic login, so the login screen opens.
		if (user_passwd.equals("") || user_name.equals("")) {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		} else {
			// The password is MD5-hashed twice before it is sent.
			String name = MD5Util.getMD5String(user_passwd);
			HomeApi home = new HomeApi();
			home.login(user_name, MD5Util.getMD5String(name),
					handler_login);
		}
	}
	private GartelorJsonHttpResponseHandler handler_login = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject json) {
			int code = json.getIntValue("code");
			if (code != 100) {
				startActivity(new Intent(SplashActivity.this,
						LoginActivity.class));
				finish();
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					editor.putString("user_token", data.getString("user_token"));
					editor.putString("userid", data.getString("userid"));
					editor.putString("ustatus", data.getString("ustatus"));
					editor.putString("account", data.getString("account"));

					editor.commit();
					// ustatus 0 opens EnterActivity, 3 or 4 opens EnterMainActivity with the info
					// URL, and any other value opens MainActivity.
					if (data.getIntValue("ustatus") == 0) {
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this,
								EnterActivity.class);
						startActivity(intent);
						finish();
					} else if (data.getIntValue("ustatus") == 3
							|| data.getIntValue("ustatus") == 4) {
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this,
								EnterMainActivity.class);
						intent.putExtra("url", data.getString("info"));
						startActivity(intent);
						finish();
					} else {

						startActivity(new Intent(SplashActivity.this,
								MainActivity.class));
						finish();
					}
				} catch (Exception e) {

				}
			}
		};
	};

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onFinish() {
			// info is set only in onSuccess, so a null here means no reply was parsed; the splash
			// then closes.
			if (info == null) {
				showMsg("网络异常，请稍后重试！");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject json) {
			info = json;
			int code = json.getIntValue("code");
			if (code != 100) {
				// Code 2 goes straight to login. Other failures show the message and still try the
				// stored-credential login.
				if (json.getIntValue("code") == 2) {
					startActivity(new Intent(SplashActivity.this,
							LoginActivity.class));
					finish();
				} else {
					showMsg(json.getString("msg"));
					gotoNextActivity();
				}

			} else {
				try {
					JSONObject object = json.getJSONObject("data");
					// The server's "no" is the version code compared with the installed one, and
					// "code" becomes the version name.
					update = object.getIntValue("isforceupdate");
					VersionManager.VersionInfo vi = new VersionManager.VersionInfo();
					vi.setVersionCode(object.getIntValue("no"));
					vi.setStatus(2);
					vi.setIsForce(object.getIntValue("isforceupdate") == 1 ? true
							: false);
					vi.setUrl(object.getString("fileurl"));
					vi.setIntro(object.getString("instruction"));
					vi.setVersionName(object.getString("code"));
					setVersionInfo(vi);
					checkVersion(vi);
				} catch (Exception e) {

				}
			}

		}
	};
	JSONObject info=null;

	private void checkVersion(VersionManager.VersionInfo version_info) {
		if (version_info != null) {
			int currentVserion = 0;
			try {
				currentVserion = getVersionCode();
			} catch (Exception e) {
				return;
			}
			// Up to date: go on now if the deadline has passed, else wait the rest. For example, a
			// reply after 1 s waits about 2 s more.
			if (currentVserion >= version_info.getVersionCode()) {
				long c = expire - System.currentTimeMillis();
				if (c <= 0) {
					gotoNextActivity();
				} else {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							timer.cancel();
							gotoNextActivity();
						}
					}, c);
				}
			} else {
				QDialog mDialog = new QDialog(this);
				mDialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						VersionManager.download();
						showMsg("已经在后台下载，请稍候..");
						finish();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// Cancelling a forced update closes the app; cancelling an optional one
						// goes on as if up to date.
						if (update == 1) {
							finish();
						} else {
							gotoNextActivity();
						}
					}
				});
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show("版本更新", version_info.getIntro());
			}
		}
	}

	private int version_code = -1;

	@Override
	public int getVersionCode() throws PackageManager.NameNotFoundException {
		// -1 means not yet read; the installed version code is fetched once and then served from
		// this cache.
		if (version_code == -1) {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version_code = pi.versionCode;
		}
		return version_code;
	}

	private static void setVersionInfo(VersionManager.VersionInfo vi) {
		version_info = vi;
		String infos = SerializeHelper.serialize(vi, "UTF-8");
		// The record is saved only when serialization returns a string.
		if (infos != null) {
			SharedPreferences tpref = QApplication.getInstance()
					.getSharedPreferences("gartelor_version_pref",
							MODE_PRIVATE);
			tpref.edit()
					.putString("gartelor_version_key_DATA", infos).commit();

		}
	}
}
