/*
 * Passes connectivity changes to registered listeners. One receiver per application context reads
 * the active network and calls onConnect with its type, or onDisConnet when it is absent or not
 * connected. getInstance replaces the singleton when the application context changes, and
 * listeners on the old instance are not carried over.
 */
package com.gartelor.qilongshopbg.qilonglibs.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One CONNECTIVITY_ACTION receiver on the application context; tells each listener on the main
 * thread.
 */
public class NetworkObserver {

	private static NetworkObserver instance;

	/**
	 * Holds the application context, so the receiver outlives any activity and getInstance can
	 * compare contexts.
	 */
	private Context context;
	private List<OnNetworkListener> listeners = new ArrayList<OnNetworkListener>();

	private NetworkObserver(Context context) {
		this.context = context.getApplicationContext();
		this.context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager mgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = mgr.getActiveNetworkInfo();
				// A copy is walked so that a listener may register or unregister itself inside its
				// callback.
				for (OnNetworkListener listener : new ArrayList<OnNetworkListener>(listeners)) {
					if (info != null && info.isConnected())
						listener.onConnect(info.getType());
					else
						listener.onDisConnet();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static NetworkObserver getInstance(Context context) {
		// a new application (a new Robolectric test) gets its own receiver
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new NetworkObserver(context);
		return instance;
	}

	public void registerOnNetworkListener(OnNetworkListener listener) {
		// Registering the same listener twice is ignored, so it is called once per broadcast.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterOnNetworkListener(OnNetworkListener listener) {
		listeners.remove(listener);
	}
}
