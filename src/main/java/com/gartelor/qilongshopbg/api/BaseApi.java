/*
 * Gives each API object its own QHttpClient and builds URLs by prefixing paths with the
 * qilong.domain system property or its default.
 */
package com.gartelor.qilongshopbg.api;

import com.gartelor.qilongshopbg.qilonglibs.http.QHttpClient;

public class BaseApi{
	protected QHttpClient client = new QHttpClient();
	
	public static String getFullPath(String path){
		return DOMAIN+path;
	}
	
	private static final String DOMAIN = System.getProperty("qilong.domain", "http://mapi.shopservice.example");
}
