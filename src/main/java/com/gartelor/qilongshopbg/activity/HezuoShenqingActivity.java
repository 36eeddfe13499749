/*
 * Shows one cooperation coupon, loaded by its couponid, and lets the user apply for it or resubmit
 * an earlier application. onCreate binds the views and calls loadData, whose signed couponinfo
 * reply reaches handler. That handler shows the section for coupon type 1, 2 or 3; when an earlier
 * application exists it fills the form, shows its status and locks every input while that
 * application is under review or approved. Picture taps run gallery or camera, then crop, then
 * upload, which stores the returned url in picurl, picurl2 or picurl3 according to pic_tag. The
 * date pickers, the eight cycle tabs, the shop chooser and the two label grids write shared fields
 * such as cycle, shopid, favtype and favtypeIdSet; btn_ok signs them with MD5 and sends them
 * through applycoupon, and handler_ok opens the result screen when the server answers code 100.
 */
package com.gartelor.qilongshopbg.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.http.RequestParams;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.gartelor.qilongshopbg.utils.ImageUtils;
import com.gartelor.qilongshopbg.utils.NewGridView;
import com.gartelor.qilongshopbg.utils.UserDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Implements OnUserDialogListener so a UserDialog can send its cancel, camera and album choices to
 * onCancel, photo and photo_album; picture taps in onClick call pic, which opens the gallery
 * directly.
 */
public class HezuoShenqingActivity extends TitleActivity implements View.OnClickListener, UserDialog.OnUserDialogListener {
	private Button btn_ok, btn_pic, btn_pic2, btn_pic3;
	private LinearLayout lay_result, lay_qlresult, lay_count, lay_pic1, lay_pic2, lay_pic3;
	private LinearLayout lay_hz, lay_zzl, lay_xiangqing, lay_lmk;// 联名卡还是周周乐
	private EditText et_money, et_truename, et_supermarket, et_tell, et_lmk;
	private TextView tv_introduce, tv_title, tv_stu, tv_addtime, tv_result, tv_count, tv_starttime, tv_endtime;
	private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8;// 设置周期
	// 周周乐标签
	JSONArray zzltype;
	private ImageView iv_pic, iv_pic2, iv_pic3;
	private SharedPreferences preferences;
	/**
	 * Parsed from the string extra "couponid" in onCreate; it goes into every signature that names
	 * CONFIGID and into both the couponinfo and applycoupon requests.
	 */
	private int couponid;
	Context context;
	/**
	 * Formats the application time taken from couponjoin.addtime; it is static, so all instances
	 * share it.
	 */
	private static final DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Start and end dates loaded from an earlier application are written with this zero-padded
	 * pattern, while MyDatePicker writes unpadded year/month/day, so tv_starttime and tv_endtime
	 * can hold either form and are sent exactly as shown.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy/MM/dd");// 设置日期格式
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");// 保留2位小数
																	// //转换为数字后末尾的0会消失
	int hztype;// 合作类型

	/**
	 * picurl, picurl2 and picurl3 stay empty until upload stores a returned oneimgurl or a
	 * rejected application (status 3) supplies its old url; btn_ok refuses to submit while any is
	 * empty, but only when isauth is "1".
	 */
	private String picurl = "";// 营业执照url
	private String picurl2 = "";// 身份证正面url
	private String picurl3 = "";// 身份证背面url
	/**
	 * Also filled from the coupon when it covers exactly one shop, or from an earlier application.
	 */
	private String shopid = "";// 多条以逗号分割
	/**
	 * Holds the MD5 signature of the latest request; loadData, btn_ok and upload each overwrite it
	 * just before sending.
	 */
	private String token;
	/**
	 * Stays null until handler.onSuccess runs, so handler.onFinish treats null as a failed load
	 * and closes the screen.
	 */
	JSONObject info;
	/**
	 * Request code for ShopChooseActivity; it differs from the photo request codes 1, 2 and 3, so
	 * onActivityResult can tell the results apart.
	 */
	private static final int SHOPS = 4;// 选择店铺

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actitity_hezuoshenqing);
		context = this;
		favtypeIdSet.clear();
		// This private preferences file supplies userid and user_token for every signed request,
		// plus the isauth flag that decides whether pictures are shown and required.
		preferences = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		et_money = (EditText) findViewById(R.id.et_money);
		et_truename = (EditText) findViewById(R.id.et_truename);
		et_supermarket = (EditText) findViewById(R.id.et_supermarket);
		et_tell = (EditText) findViewById(R.id.et_tell);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_stu = (TextView) findViewById(R.id.tv_stu);
		tv_addtime = (TextView) findViewById(R.id.tv_addtime);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_starttime.setOnClickListener(this);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_endtime.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_pic = (Button) findViewById(R.id.btn_pic);
		btn_pic.setOnClickListener(this);
		btn_pic2 = (Button) findViewById(R.id.btn_pic2);
		btn_pic2.setOnClickListener(this);
		btn_pic3 = (Button) findViewById(R.id.btn_pic3);
		btn_pic3.setOnClickListener(this);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_pic.setOnClickListener(this);
		iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
		iv_pic2.setOnClickListener(this);
		iv_pic3 = (ImageView) findViewById(R.id.iv_pic3);
		iv_pic3.setOnClickListener(this);
		lay_result = (LinearLayout) findViewById(R.id.lay_result);
		lay_qlresult = (LinearLayout) findViewById(R.id.lay_qlresult);
		lay_count = (LinearLayout) findViewById(R.id.lay_count);
		lay_count.setOnClickListener(this);
		lay_pic1 = (LinearLayout) findViewById(R.id.lay_pic1);
		lay_pic2 = (LinearLayout) findViewById(R.id.lay_pic2);
		lay_pic3 = (LinearLayout) findViewById(R.id.lay_pic3);
		lay_hz = (LinearLayout) findViewById(R.id.lay_hz);
		lay_zzl = (LinearLayout) findViewById(R.id.lay_zzl);
		lay_lmk = (LinearLayout) findViewById(R.id.lay_lmk);
		lay_xiangqing = (LinearLayout) findViewById(R.id.lay_xiangqing);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_1.setOnClickListener(this);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_2.setOnClickListener(this);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_3.setOnClickListener(this);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_4.setOnClickListener(this);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_5.setOnClickListener(this);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		tv_6.setOnClickListener(this);
		tv_7 = (TextView) findViewById(R.id.tv_7);
		tv_7.setOnClickListener(this);
		tv_8 = (TextView) findViewById(R.id.tv_8);
		tv_8.setOnClickListener(this);
		gv_type = (NewGridView) findViewById(R.id.gv_type);
		gv_zzl = (NewGridView) findViewById(R.id.gv_zzl);
		et_lmk = (EditText) findViewById(R.id.et_lmk);
		try {
			// A missing or non-numeric extra throws here. finish only schedules the close, so the
			// rest of onCreate still runs and loadData is called with couponid left at 0.
			couponid = Integer.valueOf(getIntent().getStringExtra("couponid"));
		} catch (Exception ex) {
			showMsg("获取couponid失败");
			finish();
		}
		// 如果已经尝试过认证 则不再认证
		if (preferences.getString("isauth", "").equals("2")) {
			// With isauth "2" the three picture sections are hidden; btn_ok then skips the picture
			// checks, because those apply only when isauth is "1".
			lay_pic1.setVisibility(View.GONE);
			lay_pic2.setVisibility(View.GONE);
			lay_pic3.setVisibility(View.GONE);
		}
		loadData();
		// 解决点击GridView Item 无背景色
		gv_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The listener reads the adapter field at tap time, which works because onSuccess creates
		// MyAdapter before any item exists to tap. setSeclection plus a redraw gives single
		// selection, and it is the redraw that updates favtype.
		gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
			}
		});
		// 上面的是联名卡，，下面的是周周乐
		/* 此处设置GridView选择模式为多选模式 */
		gv_zzl.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		// In multiple choice mode the GridView itself keeps each item's checked state. A tap sets
		// one, so saved labels no longer force a highlight, and clears bianji, so btn_ok rebuilds
		// favtype from favtypeIdSet; the redraw runs updateBackground, which syncs that set with
		// the checked items.
		gv_zzl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bianji = false;
				one = true;
				adapter2.notifyDataSetChanged();
			}
		});
	}

	/**
	 * onClick sets timetag to 0 or 1 before calling this, and MyDatePicker reads it to know which
	 * field the chosen date fills.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new MyDatePicker();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * An inner, non-static fragment, so it can read and write the activity's date fields and views
	 * directly; it is created only through showDatePickerDialog.
	 */
	@SuppressLint("ValidFragment")
	public class MyDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Today's year, month and day are captured each time the dialog is built; they open
			// the picker on today and are the lower bound for a start date.
			final Calendar c = Calendar.getInstance();
			nowyear = c.get(Calendar.YEAR);
			nowmonth = c.get(Calendar.MONTH);
			nowday = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, nowyear, nowmonth, nowday);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// 显示用的月份从1开始
			int m = month + 1;
			// A start date is compared field by field against today. With nowyear equal and
			// nowmonth 5, picking month 4 is rejected, while month 5 is accepted only if day is
			// not below nowday. Month values stay 0-based in the fields, and m adds one only for
			// display.
			if (timetag == 0) {
				if (year < nowyear) {
					showMsg("不能小于当前时间");
				} else if (year == nowyear && month < nowmonth) {
					showMsg("不能小于当前时间");
				} else if (year == nowyear && month == nowmonth && day < nowday) {
					showMsg("不能小于当前时间");
				} else {
					startyear = year;
					satrtmonth = month;
					satrtday = day;
					tv_starttime.setText(new StringBuilder().append(year).append("/").append(m).append("/").append(day));
				}
			} else if (timetag == 1) {
				// An end date needs a start date picked in this session, because startyear and
				// satrtday are set only by the start branch above, not by dates loaded from the
				// server. The same field-by-field check then keeps the end on or after the start;
				// an equal date is accepted.
				if (startyear != 0 && satrtday != 0) {
					if (year < startyear) {
						showMsg("不能小于开始时间");
					} else if (year == startyear && month < satrtmonth) {
						showMsg("不能小于开始时间");
					} else if (year == startyear && month == satrtmonth && day < satrtday) {
						showMsg("不能小于开始时间");
					} else {
						tv_endtime.setText(new StringBuilder().append(year).append("/").append(m).append("/").append(day));
					}
				} else {
					showMsg("请先选择开始时间");
				}

			}

		}
	}

	// 年月日
	private int nowyear, nowmonth, nowday;
	/**
	 * The chosen start date. satrtmonth is 0-based like DatePicker, and 0 in startyear or satrtday
	 * means no start has been picked yet.
	 */
	private int startyear = 0, satrtmonth = 0, satrtday = 0;
	/**
	 * 0 when the start field opened the picker, 1 for the end field.
	 */
	int timetag;// 开始时间和结束时间

	/**
	 * Loads the coupon and any earlier application by this user; the result arrives in handler.
	 */
	private void loadData() {
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// The digest covers the same couponid, userid and user_token that are passed to
		// couponinfo, followed by SplashActivity.key, so any change to the request arguments must
		// also be made here.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&CONFIGID=" + couponid + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		new HomeApi().couponinfo(token, couponid, userid, user_token, handler);
	}

	/**
	 * Handles the couponinfo reply: onStart and onFinish wrap the request in the progress
	 * indicator, and onSuccess builds the screen from data.coupdetail and data.couponjoin.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// Runs after both success and failure; when no reply reached onSuccess, info is still
			// null and the screen closes after a message.
			if (info == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject json) {
			info = json;
			// Code 100 is the success code for every request in this class; anything else shows
			// the server's msg and closes the screen.
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
				finish();
			} else {
				JSONObject couponjoin;
				try {
					JSONObject data = json.getJSONObject("data");
					couponjoin = data.getJSONObject("couponjoin");
					JSONObject coupdetail = data.getJSONObject("coupdetail");
					// hztype 1, 2 or 3 picks which section is shown; 2 and 3 also decide later how
					// favtype is prefilled, and for 2 how btn_ok builds it.
					hztype = coupdetail.getIntValue("type");
					if (coupdetail.getIntValue("type") == 1) {
						initTitle("通用券合作");
						lay_hz.setVisibility(View.VISIBLE);
					} else if (coupdetail.getIntValue("type") == 2) {
						initTitle("周周乐合作");
						lay_zzl.setVisibility(View.VISIBLE);
						lay_xiangqing.setVisibility(View.VISIBLE);
						et_lmk.setHint("如：逢周一5折优惠");
						// 周周乐逻辑
						JSONArray favtype = coupdetail.getJSONArray("favtype");
						// Gson maps the favtype array onto Zzllist by field name; if the array is
						// absent or fails to parse, the label grid gets no adapter and shows
						// nothing.
						if (favtype != null)
							try {
								Gson gson = new Gson();
								zzllist = gson.fromJson(favtype.toString(), new TypeToken<List<Zzllist>>() {
								}.getType());
								adapter2 = new ZzlAdapter(zzllist, context);
								gv_zzl.setAdapter(adapter2);
							} catch (Exception ex) {
							}
					} else if (coupdetail.getIntValue("type") == 3) {
						initTitle("刷卡合作");
						lay_lmk.setVisibility(View.VISIBLE);
						lay_xiangqing.setVisibility(View.VISIBLE);
						JSONArray favtype = coupdetail.getJSONArray("favtype");
						if (favtype != null)
							try {
								Gson gson = new Gson();
								typelist = gson.fromJson(favtype.toString(), new TypeToken<List<Typelist>>() {
								}.getType());
								adapter = new MyAdapter(typelist, context);
								gv_type.setAdapter(adapter);
							} catch (Exception ex) {
							}
					}
					// 设置几家
					if (coupdetail.getIntValue("count") == 1) {
						// A coupon that covers exactly one shop fixes shopid from coupdetail and
						// disables the shop chooser; otherwise the count text and shopid come from
						// the earlier application, as the comment below explains.
						shopid = coupdetail.getString("shopid");
						tv_count.setText("共" + coupdetail.getString("count") + "家");
						// 全选则不能修改
						lay_count.setEnabled(false);
					} else
						try {
							// With no prior application couponjoin is null, so this throws and the
							// count shows 0 selected. Otherwise the earlier shops are sent again unless
							// the user chooses others, e.g. ["11","12"] becomes 11,12.
							JSONArray shop = couponjoin.getJSONArray("shop");
							tv_count.setText("共" + coupdetail.getString("count") + "家(已选择" + shop.size() + "家)");
							shopid = shop.toString().replace("[", "").replace("]", "").replace("\"", "");
						} catch (Exception ex) {
							tv_count.setText("共" + coupdetail.getString("count") + "家(已选择" + 0 + "家)");
						}
					tv_title.setText(coupdetail.getString("title"));
					tv_introduce.setText(coupdetail.getString("content"));
					// Without an earlier application the form stays empty and editable, and none
					// of the status, prefill or picture steps below run.
					if (couponjoin == null) {
						// 可继续操作
						return;
					}
					JSONObject reason = couponjoin.getJSONObject("reason");
					lay_result.setVisibility(View.VISIBLE);
					// Server times are in seconds and Date needs milliseconds, so 1500 becomes
					// 1500000.
					long addtime = couponjoin.getLongValue("addtime") * 1000;
					tv_addtime.setText("申请时间：" + date.format(new Date(addtime)));
					// Status 1 (under review) and 2 (approved) lock every input and hide the
					// submit button; 3 (rejected) and 4 leave the form editable for a
					// resubmission. Any other value shows no status text but still prefills the
					// fields.
					switch (couponjoin.getIntValue("status")) {
					// Every input that feeds applycoupon is disabled, including the cycle tabs,
					// both label grids and the shop chooser.
					case 1:
						tv_stu.setText("合作状态：审核中");
						btn_ok.setVisibility(View.GONE);
						et_money.setEnabled(false);
						et_supermarket.setEnabled(false);
						et_truename.setEnabled(false);
						et_tell.setEnabled(false);
						tv_starttime.setEnabled(false);
						tv_endtime.setEnabled(false);
						iv_pic.setEnabled(false);
						iv_pic2.setEnabled(false);
						iv_pic3.setEnabled(false);
						btn_pic.setEnabled(false);
						btn_pic2.setEnabled(false);
						btn_pic3.setEnabled(false);
						lay_count.setEnabled(false);

						gv_zzl.setEnabled(false);
						gv_type.setEnabled(false);
						et_lmk.setEnabled(false);

						tv_1.setEnabled(false);
						tv_2.setEnabled(false);
						tv_3.setEnabled(false);
						tv_4.setEnabled(false);
						tv_5.setEnabled(false);
						tv_6.setEnabled(false);
						tv_7.setEnabled(false);
						tv_8.setEnabled(false);

						break;
					// The same lock as status 1, plus the review note when couponjoin carries a
					// reason object.
					case 2:
						tv_stu.setText("合作状态：审核通过");
						btn_ok.setVisibility(View.GONE);
						et_money.setEnabled(false);
						et_supermarket.setEnabled(false);
						et_truename.setEnabled(false);
						et_tell.setEnabled(false);
						tv_starttime.setEnabled(false);
						tv_endtime.setEnabled(false);
						iv_pic.setEnabled(false);
						iv_pic2.setEnabled(false);
						iv_pic3.setEnabled(false);
						btn_pic.setEnabled(false);
						btn_pic2.setEnabled(false);
						btn_pic3.setEnabled(false);
						lay_count.setEnabled(false);

						gv_zzl.setEnabled(false);
						gv_type.setEnabled(false);
						et_lmk.setEnabled(false);

						tv_1.setEnabled(false);
						tv_2.setEnabled(false);
						tv_3.setEnabled(false);
						tv_4.setEnabled(false);
						tv_5.setEnabled(false);
						tv_6.setEnabled(false);
						tv_7.setEnabled(false);
						tv_8.setEnabled(false);
						if (reason != null) {
							lay_qlresult.setVisibility(View.VISIBLE);
							tv_result.setText(reason.getString("reason"));
						}
						break;
					// A rejected application keeps its uploaded picture urls, so a resubmission
					// passes btn_ok's picture checks without new uploads. Each url is taken only
					// when it is non-empty, and a missing key is ignored.
					case 3:
						tv_stu.setText("合作状态：审核不通过");
						if (reason != null) {
							lay_qlresult.setVisibility(View.VISIBLE);
							tv_result.setText(reason.getString("reason"));
						}
						// 可继续操作
						// 初始化图片地址
						try {
							if (!couponjoin.getString("license").equals(""))
								picurl = couponjoin.getString("license");
						} catch (Exception ex) {
						}
						try {
							if (!couponjoin.getString("cardpic").equals(""))
								picurl2 = couponjoin.getString("cardpic");
						} catch (Exception ex) {
						}
						try {
							if (!couponjoin.getString("cardbakpic").equals(""))
								picurl3 = couponjoin.getString("cardbakpic");
						} catch (Exception ex) {
						}
						break;
					// No lock and no picture urls are restored for this status; the fields below
					// are still filled.
					case 4:
						tv_stu.setText("合作状态：回收");
						// 可继续操作
						break;
					default:
						break;
					}
					// 以上是共同逻辑
					// 初始化几个参数
					et_money.setText(couponjoin.getString("settledprice"));
					et_supermarket.setText(couponjoin.getString("marketprice"));
					et_truename.setText(couponjoin.getString("username"));
					et_tell.setText(couponjoin.getString("usertel"));
					// Every status reaches this prefill. Like addtime, both times are seconds
					// multiplied by 1000, and df shows them zero-padded as year/month/day.
					long starttime = couponjoin.getLongValue("starttime") * 1000;
					long endtime = couponjoin.getLongValue("endtime") * 1000;
					tv_starttime.setText(df.format(new Date(starttime)));
					tv_endtime.setText(df.format(new Date(endtime)));
				} catch (Exception ex) {
					// A missing key or wrong type anywhere above lands here and also skips the
					// label and picture prefill below.
					return;
				}
				// 当是联名卡或者周周乐时，
				try {
					// Restores the saved labels. For type 2 the cycle, detail and label ids are
					// copied into the fields btn_ok sends; for type 3 the saved label id selects a
					// grid item.
					if (hztype == 2) {
						et_lmk.setText(couponjoin.getString("detail"));

						// Kept as the raw string, so a resubmission sends the saved cycle even if
						// no tab is tapped.
						cycle = couponjoin.getString("cycle");
						// 周期
						switch (couponjoin.getIntValue("cycle")) {
						// Only the saved tab turns red; values outside 1 to 8 highlight nothing
						// but are still kept in cycle.
						case 1:
							tv_1.setBackgroundResource(R.drawable.gridview_red);
							tv_1.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 2:
							tv_2.setBackgroundResource(R.drawable.gridview_red);
							tv_2.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 3:
							tv_3.setBackgroundResource(R.drawable.gridview_red);
							tv_3.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 4:
							tv_4.setBackgroundResource(R.drawable.gridview_red);
							tv_4.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 5:
							tv_5.setBackgroundResource(R.drawable.gridview_red);
							tv_5.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 6:
							tv_6.setBackgroundResource(R.drawable.gridview_red);
							tv_6.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 7:
							tv_7.setBackgroundResource(R.drawable.gridview_red);
							tv_7.setTextColor(context.getResources().getColor(R.color.red));
							break;
						case 8:
							tv_8.setBackgroundResource(R.drawable.gridview_red);
							tv_8.setTextColor(context.getResources().getColor(R.color.red));
							break;
						}
						// 标签
						zzltype = couponjoin.getJSONArray("favtype");
						// The JSON text has its brackets and quotes stripped, so ["3","5"] becomes
						// 3,5, the same comma form btn_ok builds from favtypeIdSet.
						String string = zzltype.toString();
						string = string.replace("[", "");
						string = string.replace("]", "");
						string = string.replace("\"", "");
						favtype = string;
						// While bianji is true, btn_ok sends this restored favtype unchanged; the
						// first tap on a label clears it.
						bianji = true;
						Log.i("linky", "zzltype.toString()1111111=" + favtype);
					} else if (hztype == 3) {
						// Here favtype is a single id. setSeclection takes a 0-based position
						// computed as the id minus one, so id 2 selects position 1; when that row
						// is redrawn, MyAdapter sets favtype to the row's own id and the hint to
						// its example. If adapter was never created, the exception is swallowed.
						favtype = couponjoin.getString("favtype");
						// 详情
						et_lmk.setText(couponjoin.getString("detail"));
						adapter.setSeclection(couponjoin.getIntValue("favtype") - 1);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
				}
				// 下载图片
				try {
					// Each saved picture url is handed with its ImageView to ImageRender, and the
					// matching button is shown. The blocks are separate, so one missing key does
					// not stop the others.
					if (!couponjoin.getString("license").equals("")) {
						ImageRender.newrenderMain(couponjoin.getString("license"), iv_pic);
						btn_pic.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
				}
				try {
					if (!couponjoin.getString("cardpic").equals("")) {
						ImageRender.newrenderMain(couponjoin.getString("cardpic"), iv_pic2);
						btn_pic2.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
				}
				try {
					if (!couponjoin.getString("cardbakpic").equals("")) {
						ImageRender.newrenderMain(couponjoin.getString("cardbakpic"), iv_pic3);
						btn_pic3.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
				}
			}
		}
	};
	/**
	 * Set by onClick before a picture is picked, then read again when the crop result arrives and
	 * when upload's reply arrives, to choose the view and the url field.
	 */
	int pic_tag = 0;// 1 营业执照,,2身份证,,3身份证反面
	/**
	 * one turns true after the first label tap and stops ZzlAdapter from highlighting saved ids;
	 * bianji is true only while the favtype restored from the server is still in use.
	 */
	boolean one = false, bianji = false;// bianji是编辑状态
	// 周周再进行判断，如果bianji=false，，则进行周周乐逻辑
	String favtype = "";
	String favtype1 = "", favtype2 = "";
	/**
	 * Holds "1" to "8" from the tab last tapped or from the server; when neither has happened it
	 * stays empty and is sent empty.
	 */
	String cycle = "";
	String detail = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submission reads the current value of every field, builds one signature over them and
		// sends them with applycoupon.
		case R.id.btn_ok:
			SharedPreferences preferences = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
			String userid = preferences.getString("userid", "");
			String user_token = preferences.getString("user_token", "");
			// The picture checks apply only when isauth is "1"; each failure shows a message, and
			// break leaves onClick without sending.
			if (preferences.getString("isauth", "").equals("1")) {
				// 需要营业执照和身份证照片
				if (picurl.equals("")) {
					showMsg("营业执照上传失败，请重新上传！");
					break;
				}
				if (picurl2.equals("")) {
					showMsg("身份证正面照上传失败，请重新上传！");
					break;
				}
				if (picurl3.equals("")) {
					showMsg("身份证背面照上传失败，请重新上传！");
					break;
				}
			}
			if (hztype == 2 && bianji == false)// 进行周周乐逻辑,编辑状态就直接使用
			{
				// The HashSet's text form is like [3, 5], so removing brackets and spaces gives
				// 3,5; the id order follows the set's iteration, not the grid positions.
				String s = favtypeIdSet.toString();
				s = s.replace("[", "");
				s = s.replace("]", "");
				s = s.replace(" ", "");
				favtype = s;
			}

			detail = et_lmk.getText().toString();
			Log.i("linky", "detail=" + detail);
			Log.i("linky", "favtype=" + favtype);
			Log.i("linky", "cycle=" + cycle);
			// 签名：参数按名称顺序拼接后附加密钥
			token = MD5Util.getMD5String("CARDBAKPIC=" + picurl3 + "&CARDPIC=" + picurl2 + "&CLIENT_TYPE=MMandroid&CONFIGID=" + couponid + "&CYCLE=" + cycle + "&DETAIL=" + detail + "&ENDTIME=" + tv_endtime.getText().toString() + "&FAVTYPE=" + favtype + "&LICENSE=" + picurl + "&MARKETPRICE=" + et_supermarket.getText().toString() + "&SETTLEDPRICE=" + et_money.getText().toString() + "&SHOPID=" + shopid + "&STARTTIME=" + tv_starttime.getText().toString() + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&USERNAME=" + et_truename.getText().toString() + "&USERTEL=" + et_tell.getText().toString() + "&" + SplashActivity.key);
			// Replies go to handler_ok, which leaves the screen only on code 100.
			new HomeApi().applycoupon(token, couponid, et_money.getText().toString(), et_supermarket.getText().toString(), et_truename.getText().toString(), et_tell.getText().toString(), tv_starttime.getText().toString(), tv_endtime.getText().toString(), picurl, picurl2, picurl3, shopid, userid, user_token, detail, favtype, cycle, handler_ok);
			break;
		// Each of the eight cycle tabs stores its number in cycle, turns itself red and turns the
		// other seven gray, so exactly one tab is highlighted after a tap.
		case R.id.tv_8:
			cycle = "8";
			tv_8.setBackgroundResource(R.drawable.gridview_red);
			tv_8.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_1:
			cycle = "1";
			tv_1.setBackgroundResource(R.drawable.gridview_red);
			tv_1.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_2:
			cycle = "2";
			tv_2.setBackgroundResource(R.drawable.gridview_red);
			tv_2.setTextColor(context.getResources().getColor(R.color.red));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_3:
			cycle = "3";
			tv_3.setBackgroundResource(R.drawable.gridview_red);
			tv_3.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_4:
			cycle = "4";
			tv_4.setBackgroundResource(R.drawable.gridview_red);
			tv_4.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_5:
			cycle = "5";
			tv_5.setBackgroundResource(R.drawable.gridview_red);
			tv_5.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_6:
			cycle = "6";
			tv_6.setBackgroundResource(R.drawable.gridview_red);
			tv_6.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_7.setBackgroundResource(R.drawable.gridview_gray);
			tv_7.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case R.id.tv_7:
			cycle = "7";
			tv_7.setBackgroundResource(R.drawable.gridview_red);
			tv_7.setTextColor(context.getResources().getColor(R.color.red));
			tv_2.setBackgroundResource(R.drawable.gridview_gray);
			tv_2.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_3.setBackgroundResource(R.drawable.gridview_gray);
			tv_3.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_4.setBackgroundResource(R.drawable.gridview_gray);
			tv_4.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_5.setBackgroundResource(R.drawable.gridview_gray);
			tv_5.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_6.setBackgroundResource(R.drawable.gridview_gray);
			tv_6.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_1.setBackgroundResource(R.drawable.gridview_gray);
			tv_1.setTextColor(context.getResources().getColor(R.color.gray7));
			tv_8.setBackgroundResource(R.drawable.gridview_gray);
			tv_8.setTextColor(context.getResources().getColor(R.color.gray7));
			break;

		// timetag tells MyDatePicker which field to fill and which check to apply.
		case R.id.tv_starttime:
			timetag = 0;
			showDatePickerDialog(v);
			break;
		case R.id.tv_endtime:
			timetag = 1;
			showDatePickerDialog(v);
			break;

		// ShopChooseActivity is opened with the SHOPS request code, and its shopids extra is read
		// in onActivityResult. The chooser stays disabled when the coupon has one shop or the form
		// is locked.
		case R.id.lay_count:
			Intent intent = new Intent();
			intent.setClass(this, ShopChooseActivity.class);
			// 得到新Activity 关闭后返回的数据
			intent.putExtra("TAG", "HezuoShenqingActivity");
			startActivityForResult(intent, SHOPS);
			break;

		// The button and the preview image share a case, so either one starts picking for the same
		// slot.
		case R.id.btn_pic:
		case R.id.iv_pic:
			this.pic_tag = 1;// 营业执照
			pic();
			break;
		case R.id.btn_pic2:
		case R.id.iv_pic2:
			this.pic_tag = 2;// 身份证
			pic();
			break;

		case R.id.btn_pic3:
		case R.id.iv_pic3:
			this.pic_tag = 3;// 身份证
			pic();
			break;

		default:
			break;
		}
	}

	/**
	 * Always goes to the gallery; the camera is reached only through the UserDialog photo
	 * callback.
	 */
	void pic() {
		gallery();
	}

	/* 取消 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	/* 拍照上传 */
	@Override
	public void photo(DialogInterface dialog) {
		// Called by UserDialog when the camera is chosen; the dialog is dismissed after the camera
		// intent has been started.
		camera();
		dialog.dismiss();
	}

	/* 从相册选择 */
	@Override
	public void photo_album(DialogInterface dialog) {
		gallery();
		dialog.dismiss();
	}

	/* 相册 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	/* 进入相册 */
	public void gallery() {
		// The picked image comes back to onActivityResult under PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/* 请求码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;

	/* 拍照 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// The photo is written to the temp file only when storage is mounted; onActivityResult
			// checks the same condition before cropping that file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * The temp file on external storage where the camera writes its photo.
	 */
	private File tempFile;
	/**
	 * The target of the crop output. onActivityResult sets it before each crop call, because crop
	 * passes this.uri as EXTRA_OUTPUT.
	 */
	Uri uri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是直接从相册获取
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// The gallery branch checks data rather than resultCode, so a reply without data
			// starts no crop.
			if (data != null) {
				// 裁剪结果写入临时文件，不覆盖相册原图
				uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME));
				crop(data.getData());
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) { // 如果是调用相机拍照时
			// The camera wrote to the temp file, so that same file is both the crop source and its
			// output.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				uri = Uri.fromFile(tempFile);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// After a crop, the result is read back from uri, shown in the slot named by pic_tag,
			// and uploaded.
			if (uri != null) {
				bitmap = decodeUriAsBitmap(uri);
				// 上传到服务器
				if (pic_tag == 1) {
					iv_pic.setImageBitmap(bitmap);
					btn_pic.setVisibility(View.VISIBLE);
					// Disabling the preview means further taps for this slot go through the
					// now-visible button.
					iv_pic.setEnabled(false);
				}
				if (pic_tag == 2) {
					iv_pic2.setImageBitmap(bitmap);
					btn_pic2.setVisibility(View.VISIBLE);
					iv_pic2.setEnabled(false);
				}
				if (pic_tag == 3) {
					iv_pic3.setImageBitmap(bitmap);
					btn_pic3.setVisibility(View.VISIBLE);
					iv_pic3.setEnabled(false);
				}
				// upload sends the bitmap just decoded; its url is stored only when the server
				// replies with code 100.
				upload();
			}
		} else if (requestCode == SHOPS && data != null) {
			// 得到shopid
			String shopids = data.getExtras().getString("shopids");
			// The chooser's shopids text loses its brackets and becomes shopid directly, so
			// "[11,12]" gives 11,12 and a count of 2.
			shopids = shopids.replace("[", "");
			shopids = shopids.replace("]", "");
			shopid = shopids;
			String[] tempStrings = shopids.split(",");
			tv_count.setText("已选择" + tempStrings.length + "家");
		}
		// Runs for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Returns null when the stream cannot be opened; try-with-resources closes the stream either
	 * way, and decodeStream can itself return null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private Bitmap bitmap;

	/*
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks a crop activity to cut the image to a 3:2 frame and write a 900 by 600 JPEG to
		// this.uri, so this.uri must be set before calling; the result returns under
		// PHOTO_REQUEST_CUT.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，3：2
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 900);
		intent.putExtra("outputY", 600);

		intent.putExtra("noFaceDetection", true);// 不启用人脸识别
		// With return-data false, no bitmap comes back in the intent; onActivityResult decodes the
		// file at uri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// True only when external storage is mounted for reading and writing; camera and
		// onActivityResult both use it to decide whether the temp file can be used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves the current bitmap to a file and posts it with the signed user fields; the reply
	 * stores the returned url in the field named by pic_tag.
	 */
	public void upload() {
		SharedPreferences preferences = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		// This signature covers only the client type, user token and user id, which match the text
		// fields put into params below.
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid" + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);

		RequestParams params = new RequestParams();
		// 客户端
		params.put("client_type", "MMandroid");
		// 通信秘钥
		params.put("api_token", token);
		// 用户id
		params.put("userid", userid);
		// token验证
		params.put("user_token", user_token);
		// 文件；保存失败时改用ImageView中的图片
		File dFile;
		try {
			// If saving or attaching fails, the bitmap is taken from the preview ImageView of the
			// current slot and saved again.
			dFile = ImageUtils.saveMyBitmap("temp_photo.jpg", bitmap);
			params.put("temp_photo.jpg", dFile);
		} catch (Exception ex) {
			if (pic_tag == 1) {
				BitmapDrawable bd = (BitmapDrawable) iv_pic.getDrawable();
				bitmap = bd.getBitmap();
			}
			if (pic_tag == 2) {
				BitmapDrawable bd = (BitmapDrawable) iv_pic2.getDrawable();
				bitmap = bd.getBitmap();
			}
			if (pic_tag == 3) {
				BitmapDrawable bd = (BitmapDrawable) iv_pic3.getDrawable();
				bitmap = bd.getBitmap();
			}
			dFile = ImageUtils.saveMyBitmap("temp_photo.jpg", bitmap);
			try {
				params.put("temp_photo.jpg", dFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The reply handler reads pic_tag when the response arrives, so the slot is whichever one
		// onClick set last.
		new HomeApi().imgurl(params, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}

			@Override
			public void onFinish() {
				hideProgress();
				super.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.i("linky", "pic==" + response);
				// A non-100 code leaves the url field unchanged, so an earlier url for that slot,
				// or an empty one, stays in place.
				if (response.getIntValue("code") != 100) {
					showMsg(response.getString("msg"));
					return;
				} else {
					JSONObject data = response.getJSONObject("data");
					// data.oneimgurl goes to picurl, picurl2 or picurl3 for pic_tag 1, 2 or 3; any
					// other tag stores nothing.
					if (pic_tag == 1) {
						picurl = data.getString("oneimgurl");
					}
					if (pic_tag == 2) {
						picurl2 = data.getString("oneimgurl");
					}
					if (pic_tag == 3) {
						picurl3 = data.getString("oneimgurl");
					}
				}
			}

		});

	}

	/**
	 * Handles the applycoupon reply: the server message is always shown, and code 100 opens
	 * ShenqingResultActivity and closes this screen.
	 */
	GartelorJsonHttpResponseHandler handler_ok = new GartelorJsonHttpResponseHandler() {

		/* 请求成功 */
		@Override
		public void onSuccess(JSONObject json) {
			showMsg(json.getString("msg"));
			if (json.getIntValue("code") == 100) {
				startActivity(new Intent(HezuoShenqingActivity.this, ShenqingResultActivity.class));
				finish();
			}
		}
	};

	/**
	 * Gson fills these fields by name from each entry of coupdetail.favtype for a type 3 coupon:
	 * favtypeinfo is the label text, favtypeid is sent as favtype, and example becomes the hint of
	 * et_lmk.
	 */
	public class Typelist {

		private String favtypeinfo;
		private String favtypeid;
		private String example;

		public String getFavtypeinfo() {
			return favtypeinfo;
		}

		public void setFavtypeinfo(String favtypeinfo) {
			this.favtypeinfo = favtypeinfo;
		}

		public String getFavtypeid() {
			return favtypeid;
		}

		public void setFavtypeid(String favtypeid) {
			this.favtypeid = favtypeid;
		}

		public String getExample() {
			return example;
		}

		public void setExample(String example) {
			this.example = example;
		}
	}

	// 导入联名卡标签
	public class MyAdapter extends BaseAdapter {
		/**
		 * Adapter for the type 3 label grid. A single selected position is kept in clickTemp, and
		 * the selection's side effects are applied while rows are drawn.
		 */
		private List<Typelist> mData;
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(List<Typelist> list, Context context) {
			mData = list;
			mInflater = LayoutInflater.from(context); // LayoutInflater的作用是使之获得Context中的LayoutInflater用以装载各项Layout组件
			this.context = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int pos) {
			return mData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, and the text view is looked up again on every
			// call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lianmingka_item, null);
			}
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			final Typelist tln = mData.get(position);
			tv_name.setText(tln.getFavtypeinfo());
			// Drawing the selected row is what writes favtype and the hint, so favtype changes
			// only after notifyDataSetChanged redraws the grid.
			if (clickTemp == position) {
				tv_name.setBackgroundResource(R.drawable.gridview_red);
				tv_name.setTextColor(context.getResources().getColor(R.color.red));
				// 联名卡选择之后 变化提示语
				et_lmk.setHint(tln.getExample());
				favtype = tln.getFavtypeid();
			} else {
				tv_name.setBackgroundResource(R.drawable.gridview_gray);
				tv_name.setTextColor(context.getResources().getColor(R.color.gray7));
			}
			return convertView;
		}

		// 设置点击的位置
		public void setSeclection(int position) {
			// The initial -1 means nothing is selected; an out-of-range position matches no row
			// and leaves favtype as it was.
			clickTemp = position;
		}

		// 点击的位置
		private int clickTemp = -1;
		private TextView tv_name;
	}

	MyAdapter adapter;
	List<Typelist> typelist;
	/**
	 * gv_type shows the type 3 labels and gv_zzl the type 2 labels.
	 */
	NewGridView gv_type, gv_zzl;
	ZzlAdapter adapter2;
	/**
	 * Static and shared by every instance; cleared when the screen opens, so labels ticked on an
	 * earlier screen are not submitted.
	 */
	static HashSet<String> favtypeIdSet = new HashSet<String>();

	// 导入周周乐标签
	public class ZzlAdapter extends BaseAdapter {
		/**
		 * Adapter for the type 2 label grid. Checked state lives in gv_zzl, and drawing a row
		 * copies that state into favtypeIdSet.
		 */
		private List<Zzllist> mData;
		private LayoutInflater mInflater;
		private Context context;

		public ZzlAdapter(List<Zzllist> list, Context context) {
			mData = list;
			mInflater = LayoutInflater.from(context); // LayoutInflater的作用是使之获得Context中的LayoutInflater用以装载各项Layout组件
			this.context = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int pos) {
			return mData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * The row being drawn. updateBackground reads its id, so it must be set before that call.
		 */
		Zzllist list;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lianmingka_item, null);
			}
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			list = mData.get(position);
			tv_name.setText(list.getFavtypeinfo());
			// Syncs this row's checked state into favtypeIdSet before any saved-label highlight is
			// applied.
			updateBackground(position, tv_name);
			// 如果是编辑状态就直接使用
			try {
				// Before any tap, the server list drives the highlight: each item whose id was
				// saved is marked.
				if (one == false && zzltype != null)// 未点击过才按已有标签判断
				{
					Log.i("linky", "zzltype.toString()=" + zzltype.toString());
					Log.i("linky", "position=" + position);
					// The saved-id highlight only changes colours and does not add the id to
					// favtypeIdSet; that is why btn_ok keeps using the restored favtype while
					// bianji is true.
					if (zzltype.contains(list.getFavtypeid())) {
						tv_name.setBackgroundResource(R.drawable.gridview_red);
						tv_name.setTextColor(context.getResources().getColor(R.color.red));
					}
				}
				adapter2.notifyDataSetChanged();
			} catch (Exception ex) {

			}
			return convertView;
		}

		/**
		 * A checked row turns red and adds its id to favtypeIdSet; an unchecked row turns gray and
		 * removes it, so the set matches the checked rows that have been drawn.
		 */
		@SuppressLint("NewApi")
		public void updateBackground(int position, View convertView) {
			if (gv_zzl.isItemChecked(position)) {
				tv_name.setBackgroundResource(R.drawable.gridview_red);
				tv_name.setTextColor(context.getResources().getColor(R.color.red));
				favtypeIdSet.add(list.getFavtypeid());
			} else {
				tv_name.setBackgroundResource(R.drawable.gridview_gray);
				tv_name.setTextColor(context.getResources().getColor(R.color.gray7));
				favtypeIdSet.remove(list.getFavtypeid());
			}
		}

		private TextView tv_name;
	}

	List<Zzllist> zzllist;

	/**
	 * Same shape as Typelist, filled by Gson from coupdetail.favtype for a type 2 coupon;
	 * favtypeid is the value that favtypeIdSet collects.
	 */
	public class Zzllist {

		private String favtypeinfo;
		private String favtypeid;
		private String example;

		public String getFavtypeinfo() {
			return favtypeinfo;
		}

		public void setFavtypeinfo(String favtypeinfo) {
			this.favtypeinfo = favtypeinfo;
		}

		public String getFavtypeid() {
			return favtypeid;
		}

		public void setFavtypeid(String favtypeid) {
			this.favtypeid = favtypeid;
		}

		public String getExample() {
			return example;
		}

		public void setExample(String example) {
			this.example = example;
		}
	}

}
