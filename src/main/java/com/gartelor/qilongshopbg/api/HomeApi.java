package com.gartelor.qilongshopbg.api;

import android.util.Log;

import com.gartelor.qilongshopbg.qilonglibs.http.RequestParams;

/**
 * @Description: 首页相关接口
 * @Package com.gartelor.qilongshopbg.api
 */

public class HomeApi extends BaseApi {

	/**
	 * Relative endpoint paths. Each one is joined by getFullPath from BaseApi and sent through the
	 * inherited client. Spelling and letter case stay exactly as written (setUsed, changePasswd,
	 * posgetmarketInfo), so change them only together with the server. Every method below builds a
	 * fresh RequestParams, sends one request and returns nothing; the reply reaches only the
	 * handler passed as h.
	 */
	private static final String url_login = "/passport/login";
	private static final String url_key = "/key/getkey";
	private static final String url_sendsmscode = "/passport/sendsmscode";
	private static final String url_reg = "/passport/reg";
	private static final String url_findpasswd = "/passport/findpasswd";
	private static final String url_getshoplist = "/shop/getshoplist";
	private static final String url_verifyticket = "/marketlog/verifyticket";
	private static final String url_posconsume = "/marketlog/posconsume";
	private static final String url_index = "/account/index";
	private static final String url_ticketverify = "/ticket/ticketverify";
	private static final String url_setUsed = "/ticket/setUsed";
	private static final String url_shopindex = "/shop/shopindex";
	private static final String url_walletlist = "/account/walletlist";
	private static final String url_changePasswd = "/safe/changePasswd";
	private static final String url_setpaypasswd = "/safe/setpaypasswd";
	private static final String url_orderlist = "/marketlog/orderlist";
	private static final String url_areadistrict = "/area/areadistrict";
	private static final String url_countlist = "/coupon/countlist";
	private static final String url_childarea = "/area/childarea";
	private static final String url_orderinfo = "/marketlog/orderinfo";
	private static final String url_couponinfo = "/coupon/info";
	private static final String url_imgurl = "/upload/imgurl";
	private static final String url_applycoupon = "/coupon/applycoupon";
	private static final String url_merchantindex = "/merchant/index";
	private static final String url_getinfo = "/version/getinfo";//版本更新
	private static final String url_getcate = "/category/getcate";
	private static final String url_enterway = "/apply/enterway";//免费申请类型（热门）
	private static final String url_checkapply = "/apply/checkapply";//检查商户是否申请过
	private static final String url_saveapplymerchant = "/apply/saveapplymerchant";//保存商家基本信息
	private static final String url_saveapplyshopinfo = "/apply/saveapplyshopinfo";//保存商家门店信息
	private static final String url_saveapplyauth = "/apply/saveapplyauth";//保存商家认证信息
	private static final String url_merchantinfo = "/apply/merchantinfo";
	private static final String url_applyauthinfo = "/apply/applyauthinfo";//商家申请信息
	private static final String url_confirm = "/apply/confirm";
	private static final String url_getsupport = "/apply/getsupport";
	private static final String url_getmerchantinfo = "/apply/getmerchantinfo";
	private static final String url_authPay = "/apply/authPay";
	private static final String url_confirmPay = "/pay/confirmPay";
	private static final String url_subpay = "/pay/subpay";
	private static final String url_sendbankcode = "/pay/sendbankcode";
	private static final String url_getcardtype = "/pay/getcardtype";
	private static final String url_checkcard = "/pay/checkcard";
	private static final String url_timecheck = "/pay/timecheck";
	private static final String url_getapplyshop = "/apply/getapplyshop";
	private static final String url_getcash = "/paycenter/getcash";
	private static final String url_cash = "/paycenter/cash";
	private static final String url_getapplyshoplist = "/apply/getapplyshoplist";
	private static final String url_agreement = "/apply/agreement";
	private static final String url_posgetmarketInfo = "/ticket/posgetmarketInfo";//获取商家活动信息
	/**
	 * @Description: 登录接口
	 * @param account
	 * @param passwd
	 * @param h 
	 */
	public void login(String account, String passwd, GartelorJsonHttpResponseHandler h) {
		
		// Only the credentials and client_type are sent; neither api_token nor user_token is part
		// of this request.
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("passwd", passwd);
		params.put("client_type", "MMandroid");
		
		client.post(getFullPath(url_login), params, h);
		// This log line runs after the request has been handed to client, and it records only the
		// path.
		Log.i("linky", getFullPath(url_login));
	}
	
	/**
	 * @Description: 获取秘钥
	 * @param h 
	 */
	public void getkey(GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		// Only client_type is sent, so the request carries no user identity.
		params.put("client_type", "MMandroid");
		
		client.get(getFullPath(url_key), params, h);
	}
	
	/**
	 * @Description: 发送短信验证码
	 * @param mobile
	 * @param type
	 * @param h 
	 */
	public void sendsmscode(String mobile, int type, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// type is passed as an int. Unlike login, no client_type is sent here.
		params.put("type", type);
		
		client.post(getFullPath(url_sendsmscode), params, h);
	}
	
	/**
	 * @Description: 注册账号
	 * @param mobile
	 * @param passwd
	 * @param apasswd
	 * @param smscode
	 * @param h 
	 */
	public void reg(String mobile, String passwd, String apasswd, String smscode, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		// All four values are sent as given; this method does not compare passwd with apasswd.
		params.put("mobile", mobile);
		params.put("passwd", passwd);
		params.put("apasswd", apasswd);
		params.put("smscode", smscode);
		params.put("client_type", "MMandroid");
		
		client.post(getFullPath(url_reg), params, h);
	}
	
	/**
	 * @Description: 找回密码
	 * @param mobile
	 * @param newpasswd
	 * @param newpasswdagain
	 * @param smscode
	 * @param h 
	 */
	public void findpasswd(String mobile, String newpasswd, String newpasswdagain, String smscode, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		// No client_type and no tokens are sent, as in sendsmscode. newpasswd and newpasswdagain
		// are not compared here.
		params.put("mobile", mobile);
		params.put("newpasswd", newpasswd);
		params.put("newpasswdagain", newpasswdagain);
		params.put("smscode", smscode);
		
		client.post(getFullPath(url_findpasswd), params, h);
	}
	
	/**
	 * @Description: 获取门店列表 
	 * @param status
	 * @param key
	 * @param page
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void getshoplist(String api_token, int status, String key, int page, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// The argument suerid is sent under the key "userid"; every method taking suerid uses the
		// same mapping.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("status", status);
		params.put("key", key);
		params.put("page", page);
		// This list names its page length "pagesize", while the other paged calls use "limit".
		// Both are fixed at 15 and the caller cannot change them.
		params.put("pagesize", 15);
		
		client.get(getFullPath(url_getshoplist), params, h);
		Log.i("linky", getFullPath(url_getshoplist));
	}
	
	/**
	 * @Description: 核销券码记录
	 * @param api_token
	 * @param page
	 * @param starttime
	 * @param endtime
	 * @param sn
	 * @param shopid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void verifyticket(String api_token, int page, String starttime, String endtime, String sn, String shopid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Paged at 15 rows through "limit". starttime and endtime are passed through as strings
		// with no format check here; sn and shopid are sent as given.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("page", page);
		params.put("limit", 15);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("shopid", shopid);
		params.put("sn", sn);
		
		client.get(getFullPath(url_verifyticket), params, h);
		Log.i("linky", getFullPath(url_verifyticket));
	}
	
	/**
	 * @Description: POS刷卡消费记录
	 * @param api_token
	 * @param page
	 * @param starttime
	 * @param endtime
	 * @param poslog
	 * @param shopid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void posconsume(String api_token, int page, String starttime, String endtime, String poslog, String shopid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Same layout as verifyticket, with poslog in place of sn.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("page", page);
		params.put("limit", 15);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("poslog", poslog);
		params.put("shopid", shopid);
		
		client.get(getFullPath(url_posconsume), params, h);
		Log.i("linky", getFullPath(url_posconsume));
	}
	
	/**
	 * @Description: 账号管理首页
	 * @param api_token
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void index(String api_token, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_index), params, h);
		Log.i("linky", getFullPath(url_index));
	}
	
	/**
	 * @Description: 检查用户券码
	 * @param api_token
	 * @param shopid
	 * @param sn
	 * @param paw
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void ticketverify(String api_token, String shopid, String sn, String paw, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// The argument paw is sent under the key "passwd".
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("shopid", shopid);
		params.put("sn", sn);
		params.put("passwd", paw);
		
		client.get(getFullPath(url_ticketverify), params, h);
		// Only the path is logged here, not the parameters.
		Log.i("linky", getFullPath(url_ticketverify));
	}
	
	/**
	 * @Description: 核销券码
	 * @param api_token
	 * @param shopid
	 * @param sn
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void setUsed(String api_token, String shopid, String sn, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// This call goes by POST, while the check in ticketverify goes by GET; both carry the same
		// shopid and sn keys.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("shopid", shopid);
		params.put("sn", sn);
		
		client.post(getFullPath(url_setUsed), params, h);
		Log.i("linky", getFullPath(url_setUsed));
	}
	
	/**
	 * @Description: 获取门店首页资料
	 * @param api_token
	 * @param shopid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void shopindex(String api_token, String shopid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("shopid", shopid);
		
		client.get(getFullPath(url_shopindex), params, h);
		Log.i("linky", getFullPath(url_shopindex));
	}
	
	/**
	 * @Description: 账户明细
	 * @param api_token
	 * @param page
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void walletlist(String api_token, int page, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Sent by POST although it is paged like the GET lists; keep the verb shown when editing.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("page", page);
		params.put("limit", 15);
		
		client.post(getFullPath(url_walletlist), params, h);
		Log.i("linky", getFullPath(url_walletlist));
	}
	
	/**
	 * @Description: 修改密码
	 * @param api_token
	 * @param password
	 * @param passwd
	 * @param passwdConfirm
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void changePasswd(String api_token, String password, String passwd, String passwdConfirm, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Three Strings go to three keys: password, passwd and passwdConfirm. The argument order
		// must match the keys exactly, because swapping two of them still compiles. This method
		// writes no log line.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("password", password);
		params.put("passwd", passwd);
		params.put("passwdConfirm", passwdConfirm);
		
		client.post(getFullPath(url_changePasswd), params, h);
	}
	
	/**
	 * @Description: 设置支付密码
	 * @param api_token
	 * @param oldPasswd
	 * @param passwd
	 * @param passwdConfirm
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void setpaypasswd(String api_token, String oldPasswd, String passwd, String passwdConfirm, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// oldPasswd, passwd and passwdConfirm are all Strings in that order, so an argument swap
		// compiles without error. The key names differ from changePasswd, which uses "password"
		// rather than "oldPasswd".
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("oldPasswd", oldPasswd);
		params.put("passwd", passwd);
		params.put("passwdConfirm", passwdConfirm);
		
		client.post(getFullPath(url_setpaypasswd), params, h);
		Log.i("linky", getFullPath(url_setpaypasswd));
	}
	
	/**
	 * @Description: 订单列表
	 * @param api_token
	 * @param tstatus
	 * @param type
	 * @param shopid
	 * @param keyword
	 * @param page
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void orderlist(String api_token,int tstatus,int type,int shopid,String keyword,int page, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// shopid is an int here, while the other methods pass shopid as a String. keyword is sent
		// as given.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("keyword", keyword);
		params.put("page", page);
		params.put("limit", 15);
		params.put("type", type);
		params.put("tstatus", tstatus);
		params.put("shopid", shopid);		
		
		client.get(getFullPath(url_orderlist), params, h);
		Log.i("linky", getFullPath(url_orderlist));
	}
	
	/**
	 * @Description: 排除岛屿
	 * @param api_token
	 * @param areaid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void areadistrict(String api_token, int areaid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Sent by POST; unlike childarea, this method writes no log line.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("areaid", areaid);
		
		client.post(getFullPath(url_areadistrict), params, h);
	}
	
	/**
	 * @Description: 获取子级区域
	 * @param api_token
	 * @param areaid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void childarea(String api_token, int areaid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("areaid", areaid);
		
		client.post(getFullPath(url_childarea), params, h);
		Log.i("linky", getFullPath(url_childarea));
	}
	
	/**
	 * @Description: 获取可申请的列表
	 * @param api_token
	 * @param page
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void countlist(String api_token, int page, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Page length fixed at 15 through "limit".
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("page", page);
		params.put("limit", 15);
		
		client.get(getFullPath(url_countlist), params, h);
		Log.i("linky", getFullPath(url_countlist));
	}
	
	/**
	 * @Description: 获取订单详情
	 * @param api_token
	 * @param orderid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void orderinfo(String api_token, int orderid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// orderid is an int here, but a String in confirmPay, subpay, sendbankcode and timecheck.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("orderid", orderid);
		
		client.get(getFullPath(url_orderinfo), params, h);
		Log.i("linky", getFullPath(url_orderinfo));
	}
	
	/**
	 * @Description: 获取优惠详情
	 * @param api_token
	 * @param couponid
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void couponinfo(String api_token, int couponid, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// couponid is sent under the key "configid", as in applycoupon.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("configid", couponid);
		
		client.get(getFullPath(url_couponinfo), params, h);
		Log.i("linky", getFullPath(url_couponinfo));
	}
	
	/**
	 * @Description: 获取图片地址
	 * @param params 
	 * @param h 
	 */
	public void imgurl(RequestParams params, GartelorJsonHttpResponseHandler h) {
		
		// The caller builds params. This method adds no client_type, api_token, userid or
		// user_token, so any of these the server needs must already be in params.
		client.post(getFullPath(url_imgurl), params, h);
		Log.i("linky", getFullPath(url_imgurl));
	}
	
	/**
	 * @Description: 申请优惠
	 * @param api_token
	 * @param couponid
	 * @param settledprice
	 * @param marketprice
	 * @param username
	 * @param usertel
	 * @param starttime
	 * @param endtime
	 * @param license
	 * @param cardpic
	 * @param cardbakpic
	 * @param shopid
	 * @param suerid
	 * @param user_token
	 * @param detail
	 * @param favtype
	 * @param cycle
	 * @param h 
	 */
	public void applycoupon(String api_token, int couponid, String settledprice, String marketprice, String username, String usertel, String starttime, String endtime, String license, String cardpic, String cardbakpic, String shopid, String suerid, String user_token, String detail, String favtype, String cycle, GartelorJsonHttpResponseHandler h) {
		
		// Of the seventeen values before h, all but couponid are Strings, so arguments given out
		// of order reach the wrong keys without a compiler error. couponid is sent as "configid"
		// and suerid as "userid".
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("configid", couponid);
		params.put("settledprice", settledprice);
		params.put("marketprice", marketprice);
		params.put("username", username);
		params.put("usertel", usertel);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("license", license);
		// The key is spelled cardbakpic here, while saveapplyauth uses cardbackpic; keep each as
		// it is.
		params.put("cardpic", cardpic);
		params.put("cardbakpic", cardbakpic);
		params.put("shopid", shopid);
		// 优惠说明
		params.put("detail", detail);
		// 非以往价优惠类型
		params.put("favtype", favtype);
		// 优惠周期
		params.put("cycle", cycle);
		
		client.post(getFullPath(url_applycoupon), params, h);
		Log.i("linky", getFullPath(url_applycoupon));
	}
	
	/**
	 * @Description: 商家精选
	 * @param api_token
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void merchantindex(String api_token, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_merchantindex), params, h);
		Log.i("linky", getFullPath(url_merchantindex));
	}
	
	/**
	 * @Description:获取初始数据 根据版本更新数据 
	 * @param api_token
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void getinfo(String api_token, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_getinfo), params, h);
		Log.i("linky", getFullPath(url_getinfo));
	}
	
	/**
	 * @Description: 获取子目录
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param catid 父级目录id
	 * @param h 
	 */
	public void getcate(String api_token, String userid, String user_token, String catid, GartelorJsonHttpResponseHandler h) {
		
		// From here on, methods take userid right after api_token and before user_token, whereas
		// the methods above take suerid and user_token last. The key sent is "userid" in both
		// layouts.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("catid", catid);
		
		client.get(getFullPath(url_getcate), params, h);
		Log.i("linky", getFullPath(url_getcate));
	}
	
	/**
	 * @Description: 免费申请类型（热门）
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param type
	 * @param h 
	 */
	public void enterway(String api_token, String userid, String user_token, String type, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		// 是否全部
		params.put("type", type);
		
		client.post(getFullPath(url_enterway), params, h);
		Log.i("linky", getFullPath(url_enterway));
	}
	
	/**
	 * @Description: 检查商户是否申请过
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void checkapply(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.post(getFullPath(url_checkapply), params, h);
		Log.i("linky", getFullPath(url_checkapply));
	}
	
	/**
	 * @Description: 保存商家基本信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param name 商家名称
	 * @param categoryid 主营
	 * @param catids 品类
	 * @param contactname 联系人名字
	 * @param mobile 手机号码
	 * @param provinceid 所在省
	 * @param cityid 所在城市
	 * @param areaid 所在区域
	 * @param streetid 所在商圈
	 * @param detailaddress 详细地址
	 * @param email 邮箱
	 * @param gender 性别
	 * @param h 
	 */
	public void saveapplymerchant(String api_token, String userid, String user_token, String name, String categoryid, String catids, String contactname, String mobile, String provinceid, String cityid, String areaid, String streetid, String detailaddress, String email, String gender, GartelorJsonHttpResponseHandler h) {
		
		// Fifteen Strings precede h, and the keys mirror the parameter names one to one. An
		// argument out of order lands under the wrong key with no compiler error.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("name", name);
		params.put("categoryid", categoryid);
		params.put("catids", catids);
		params.put("contactname", contactname);
		params.put("mobile", mobile);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("areaid", areaid);
		params.put("streetid", streetid);
		params.put("detailaddress", detailaddress);
		params.put("email", email);
		params.put("gender", gender);
		
		client.post(getFullPath(url_saveapplymerchant), params, h);
		Log.i("linky", getFullPath(url_saveapplymerchant));
	}
	
	/**
	 * @Description: 保存商家门店信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param applyshopid 申请门店ID
	 * @param subject 门店名称
	 * @param truename 联系人名称
	 * @param tel 电话
	 * @param mobile 手机
	 * @param gender 性别
	 * @param hours 营业时间
	 * @param avgprice 平均价格
	 * @param logo 门店logo
	 * @param districtid 岛屿ID
	 * @param introduce 门店介绍
	 * @param streetid 商圈ID
	 * @param areaid 区域ID
	 * @param cityid 城市ID
	 * @param provinceid 省ID
	 * @param detailaddress 详细地址
	 * @param h 
	 */
	public void saveapplyshopinfo(String api_token, String userid, String user_token, String applyshopid, String subject, String truename, String tel, String mobile, String gender, String hours, String avgprice, String logo, String districtid, String introduce, String streetid, String areaid, String cityid, String provinceid, String detailaddress, GartelorJsonHttpResponseHandler h) {
		
		// The location ids appear in the reverse order of saveapplymerchant: streetid, areaid,
		// cityid, provinceid, where saveapplymerchant takes provinceid first. districtid exists
		// only here. Callers copying code between the two methods must keep each order.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("applyshopid", applyshopid);
		params.put("subject", subject);
		params.put("truename", truename);
		params.put("tel", tel);
		params.put("mobile", mobile);
		params.put("gender", gender);
		params.put("hours", hours);
		params.put("avgprice", avgprice);
		params.put("logo", logo);
		params.put("districtid", districtid);
		params.put("introduce", introduce);
		params.put("streetid", streetid);
		params.put("areaid", areaid);
		params.put("cityid", cityid);
		params.put("provinceid", provinceid);
		params.put("detailaddress", detailaddress);
		
		client.post(getFullPath(url_saveapplyshopinfo), params, h);
		Log.i("linky", getFullPath(url_saveapplyshopinfo));
	}
	
	/**
	 * @Description: 保存商家认证信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param licensetype 0有证件 1无证件
	 * @param entityname 公司名称
	 * @param entityno 注册号码
	 * @param address 公司地址
	 * @param scope 公司经营范围
	 * @param businessEtime 工商有效期
	 * @param license 营业执照
	 * @param businesslong 营业执照是否长期有效
	 * @param certificatetype 认证类型
	 * @param username 持卡人姓名
	 * @param IDcard 银行卡号
	 * @param cardEtime 银行卡有效期
	 * @param cardlong 银行卡是否长期有效
	 * @param cardpic 银行卡正面
	 * @param cardbackpic 银行卡反面
	 * @param h 
	 */
	public void saveapplyauth(String api_token, String userid, String user_token, String licensetype, String entityname, String entityno, String address, String scope, String businessEtime, String license, String businesslong, String certificatetype, String username, String IDcard, String cardEtime, String cardlong, String cardpic, String cardbackpic, GartelorJsonHttpResponseHandler h) {
		
		// Keys keep their mixed case exactly (businessEtime, IDcard, cardEtime). licensetype,
		// businesslong and cardlong are passed as Strings with no check on their values here.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("licensetype", licensetype);
		params.put("entityname", entityname);
		params.put("entityno", entityno);
		params.put("address", address);
		params.put("scope", scope);
		params.put("businessEtime", businessEtime);
		params.put("license", license);
		params.put("businesslong", businesslong);
		params.put("certificatetype", certificatetype);
		params.put("username", username);
		params.put("IDcard", IDcard);
		params.put("cardEtime", cardEtime);
		params.put("cardlong", cardlong);
		params.put("cardpic", cardpic);
		params.put("cardbackpic", cardbackpic);
		
		client.post(getFullPath(url_saveapplyauth), params, h);
		Log.i("linky", getFullPath(url_saveapplyauth));
	}
	
	/**
	 * @Description: 商家认证信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void merchantinfo(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_merchantinfo), params, h);
		Log.i("linky", getFullPath(url_merchantinfo));
	}
	
	/**
	 * @Description: 商家申请信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void applyauthinfo(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_applyauthinfo), params, h);
		Log.i("linky", getFullPath(url_applyauthinfo));
	}
	
	/**
	 * @Description: 确认认证
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void confirm(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_confirm), params, h);
		Log.i("linky", getFullPath(url_confirm));
	}
	
	/**
	 * @Description: 服务支持
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void getsupport(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_getsupport), params, h);
		Log.i("linky", getFullPath(url_getsupport));
	}
	
	/**
	 * @Description: 获取商家信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void getmerchantinfo(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_getmerchantinfo), params, h);
		Log.i("linky", getFullPath(url_getmerchantinfo));
	}
	
	/**
	 * @Description: 费用详情
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param num 当前抢购次数
	 * @param numyears 当前抢购年数
	 * @param h 
	 */
	public void authPay(String api_token, String userid, String user_token, String num, String numyears, GartelorJsonHttpResponseHandler h) {
		
		// num and numyears are sent as Strings with no numeric check here.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("num", num);
		params.put("numyears", numyears);
		
		client.get(getFullPath(url_authPay), params, h);
		Log.i("linky", getFullPath(url_authPay));
	}
	
	/**
	 * @Description: 确认支付
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param orderid 订单id
	 * @param paytype 支付类型
	 * @param wall 支付宝或微信
	 * @param cardid 银行卡id
	 * @param h 
	 */
	public void confirmPay(String api_token, String userid, String user_token, String orderid, String paytype, String wall, String cardid, GartelorJsonHttpResponseHandler h) {
		
		// wall and cardid are both always sent; this method does not drop the one that paytype
		// does not use.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("orderid", orderid);
		params.put("paytype", paytype);
		params.put("wall", wall);
		params.put("cardid", cardid);
		
		client.post(getFullPath(url_confirmPay), params, h);
		Log.i("linky", getFullPath(url_confirmPay));
	}
	
	/**
	 * @Description: 快捷支付
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param orderid 订单id
	 * @param paytype 支付类型
	 * @param wall 支付宝或微信
	 * @param cardid 银行卡id
	 * @param paypwd 支付密码
	 * @param smscode 短信验证码
	 * @param h 
	 */
	public void subpay(String api_token, String userid, String user_token, String orderid, String paytype, String wall, String cardid, String paypwd, String smscode, GartelorJsonHttpResponseHandler h) {
		
		// Same keys as confirmPay, plus paypwd and smscode.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("orderid", orderid);
		params.put("paytype", paytype);
		params.put("wall", wall);
		params.put("cardid", cardid);
		params.put("paypwd", paypwd);
		params.put("smscode", smscode);
		
		client.post(getFullPath(url_subpay), params, h);
		// Only the path is logged here, not the parameters.
		Log.i("linky", getFullPath(url_subpay));
	}
	
	/**
	 * @Description: 发送验证码请求
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param orderid 订单id
	 * @param wall 支付宝或微信
	 * @param cardid 银行卡id
	 * @param paypwd 支付密码
	 * @param h 
	 */
	public void sendbankcode(String api_token, String userid, String user_token, String orderid, String wall, String cardid, String paypwd, GartelorJsonHttpResponseHandler h) {
		
		// Sent by GET, unlike subpay, and paytype is not part of this request.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("orderid", orderid);
		params.put("wall", wall);
		params.put("cardid", cardid);
		params.put("paypwd", paypwd);
		
		client.get(getFullPath(url_sendbankcode), params, h);
		// Only the path is logged here, not the parameters.
		Log.i("linky", getFullPath(url_sendbankcode));
	}
	
	/**
	 * @Description: 获取银行名称
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param accNo 银行卡Id
	 * @param h 
	 */
	public void getcardtype(String api_token, String userid, String user_token, String accNo, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("accNo", accNo);
		
		client.get(getFullPath(url_getcardtype), params, h);
		Log.i("linky", getFullPath(url_getcardtype));
	}
	
	/**
	 * @Description: 检验储蓄卡
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param param
	 * @param h 
	 */
	public void checkcard(String api_token, String userid, String user_token, String param, GartelorJsonHttpResponseHandler h) {
		
		// The key is literally "param".
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("param", param);
		
		client.get(getFullPath(url_checkcard), params, h);
		Log.i("linky", getFullPath(url_checkcard));
	}
	
	/**
	 * @Description: 根据订单Id显示支付结果
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param orderid
	 * @param h 
	 */
	public void timecheck(String api_token, String userid, String user_token, String orderid, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("orderid", orderid);
		
		client.get(getFullPath(url_timecheck), params, h);
		Log.i("linky", getFullPath(url_timecheck));
	}
	
	/**
	 * @Description: 获取申请门店
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param applyshopid 申请门店Id
	 * @param h 
	 */
	public void getapplyshop(String api_token, String userid, String user_token, String applyshopid, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("applyshopid", applyshopid);
		
		client.get(getFullPath(url_getapplyshop), params, h);
		Log.i("linky", getFullPath(url_getapplyshop));
	}
	
	/**
	 * @Description: 商家提现信息
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void getcash(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_getcash), params, h);
		Log.i("linky", getFullPath(url_getcash));
	}
	
	/**
	 * @Description: 商家提现
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param money 提现金额
	 * @param paypwd 提现密码
	 * @param h 
	 */
	public void cash(String api_token, String userid, String user_token, String money, String paypwd, GartelorJsonHttpResponseHandler h) {
		
		// money is a String; no amount check or formatting is done here.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		params.put("money", money);
		params.put("paypwd", paypwd);
		
		client.post(getFullPath(url_cash), params, h);
		// Only the path is logged here, not the parameters.
		Log.i("linky", getFullPath(url_cash));
	}
	
	/**
	 * @Description: 可申请的门店列表
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void getapplyshoplist(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// Sent by POST, while the single-shop lookup in getapplyshop goes by GET.
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.post(getFullPath(url_getapplyshoplist), params, h);
		Log.i("linky", getFullPath(url_getapplyshoplist));
	}
	
	/**
	 * @Description: 相关协议
	 * @param api_token
	 * @param userid
	 * @param user_token
	 * @param h 
	 */
	public void agreement(String api_token, String userid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", userid);
		params.put("user_token", user_token);
		
		client.get(getFullPath(url_agreement), params, h);
		Log.i("linky", getFullPath(url_agreement));
	}
	
	/**
	 * @Description: 根据序列号和密码来判断对应商家活动信息
	 * @param api_token
	 * @param sn 序列号
	 * @param password 密码
	 * @param suerid
	 * @param user_token
	 * @param h 
	 */
	public void posgetmarketInfo(String api_token, String sn, String password, String suerid, String user_token, GartelorJsonHttpResponseHandler h) {
		
		// The code is sent under "password", while ticketverify sends its code under "passwd".
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", api_token);
		params.put("userid", suerid);
		params.put("user_token", user_token);
		params.put("password", password);
		params.put("sn", sn);
		
		client.post(getFullPath(url_posgetmarketInfo), params, h);
		// Only the path is logged here, not the parameters.
		Log.i("linky", getFullPath(url_posgetmarketInfo));
	}
}
