package com.gartelor.qilongshopbg;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
