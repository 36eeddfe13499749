/*
 * Lifecycle hooks pair up: onCreate adds the activity to the application's list and onDestroy
 * removes it. onResume registers the network listener and onStop unregisters it, so an activity
 * that is paused but still visible keeps receiving network callbacks. Subclasses override the
 * empty connect, disconnect and progress hooks.
 */
package com.gartelor.qilongshopbg.qilonglibs.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.gartelor.qilongshopbg.qilonglibs.injector.Injector;
import com.gartelor.qilongshopbg.qilonglibs.net.OnNetworkListener;

/**
 * Base activity. It registers with GartelorApplication, injects annotated views, and marks itself
 * current while resumed. It also receives network callbacks from onResume until onStop.
 */
public class QActivity extends Activity implements OnNetworkListener {
	public QApplication getQApplication() {
		return QApplication.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added to the list before super.onCreate runs, and removed only after super.onDestroy
		// finishes.
		GartelorApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		// An injection failure is only printed; the activity carries on, and any annotated field
		// that was not set stays null.
		try {
			Injector.getInstance(getQApplication().getApplicationContext()).inject(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GartelorApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume() {
		// Marking the activity current before super.onResume makes getCurrentActivity return it
		// during the resume.
		this.getQApplication().onActivityResume(this);
		this.getQApplication().getNetworkObserver().registerOnNetworkListener(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		// onActivityStop clears the current activity only when it is still this one, so an
		// activity resumed earlier keeps its mark.
		this.getQApplication().onActivityStop(this);
		this.getQApplication().getNetworkObserver().unregisterOnNetworkListener(this);
		super.onStop();
	}

	private ConnectivityManager connectivity_manager;

	/**
	 * The ConnectivityManager is fetched once and cached; with no active network the method
	 * returns false.
	 */
	protected final boolean isConnected() {
		if (connectivity_manager == null)
			connectivity_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity_manager.getActiveNetworkInfo();

		return (network == null) ? false : network.isConnected();
	}

	@Override
	public void onConnect(int connect_type) {

	}

	@Override
	public void onDisConnet() {

	}

	protected void showProgress() {

	}

	protected void hideProgress() {

	}

	protected void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showMsg(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}
}
