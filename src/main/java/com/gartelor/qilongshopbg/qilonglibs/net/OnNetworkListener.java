/*
 * Callbacks NetworkObserver makes on each connectivity broadcast.
 */
package com.gartelor.qilongshopbg.qilonglibs.net;

public interface OnNetworkListener {

	void onConnect(int connect_type);

	void onDisConnet();
}
