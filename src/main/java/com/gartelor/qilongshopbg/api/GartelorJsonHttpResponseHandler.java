package com.gartelor.qilongshopbg.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.qilonglibs.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class GartelorJsonHttpResponseHandler extends JsonHttpResponseHandler{
	@Override
	protected String formartResponse(HttpEntity entity) throws ParseException,
	IOException {
		String str = super.formartResponse(entity);
		return unescapeUnicode(str);
	}

	private static String unescapeUnicode(String str){
		// Only a unicode escape that is itself an escape (not after an escaped backslash) is decoded,
		// and a quote or backslash stays escaped, so the JSON text keeps its meaning.
		String regex = "(?<!\\\\)((?:\\\\\\\\)*)\\\\u([0-9a-fA-F]{4})";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(str);
		StringBuffer returnStr = new StringBuffer();
		while(m.find()){
			char c = (char)Integer.parseInt(m.group(2), 16);
			m.appendReplacement(returnStr, Matcher.quoteReplacement(c == '"' || c == '\\' ? m.group() : m.group(1) + c));
		}
		m.appendTail(returnStr);
		return returnStr.toString();
	}
	
	public static class GartelorPage implements Serializable{
		private static final long serialVersionUID = 1L;
		public GartelorPage(JSONArray data,int pageIndex,int pageSize,int total){
			page_size=pageSize;
			page_index=pageIndex;
			list=data;
			total_item=total;
		}
		public GartelorPage(JSONObject json){
			this(json,"perpage","page","list","total");
		}
		
		public GartelorPage(JSONObject json,String sizeKey,String indexKey, String listKey,String totalKey){
			// With a null object every field keeps its default (zero counts and a null list),
			// which FragmentHome uses as an empty page.
			if(json!=null){
				page_size = json.getIntValue(sizeKey);
				page_index = json.getIntValue(indexKey);
				list = json.getJSONArray(listKey);
				total_item = json.getIntValue(totalKey);
			}
		}
		
		private int page_size;
		private int page_index;
		private JSONArray list;
		private int total_item;
		
		public int getPageSize(){
			return page_size;
		}
		public int getPageIndex(){
			return page_index;
		}
		public JSONArray getList(){
			return list;
		}
		public int getTotalItem(){
			return total_item;
		}
	}
}
