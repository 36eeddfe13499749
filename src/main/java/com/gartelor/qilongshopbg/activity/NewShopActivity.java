/*
 * Drives a form for creating or editing a shop application: it loads an existing application from
 * the server into the fields, lets the user pick opening hours, region, business circle, contact
 * gender and a logo, then submits everything through HomeApi.saveapplyshopinfo. onCreate reads the
 * session from the qilongshop_data preferences and, depending on the new_type extra, loads either
 * the first listed application or the one named by the shopid extra, with handler filling the
 * form. Region and business circle come back from CityActivity and ShangquanActivity as broadcasts
 * whose values are read from the same preferences. The logo must be picked, cropped and uploaded
 * first, because saving is refused while logo is empty. Each request is signed with an MD5 token
 * built from its parameters, the session and SplashActivity.key.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.http.RequestParams;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.gartelor.qilongshopbg.utils.ImageUtils;
import com.gartelor.qilongshopbg.utils.UserDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class NewShopActivity extends TitleActivity implements View.OnClickListener,
		UserDialog.OnUserDialogListener  {
	int chose_type;//1为btn_new，2为btn_ok
	TextView tv_starttime,tv_endtime,tv_fenlei,tv_4,tv_5,tv_6;
	TextView tv_type,tv_quyu,tv_shangquan,tv_sex,tv_man,tv_wan;
	Button btn_ok,btn_new,btn_logo;
	LinearLayout lay_type,lay_quyu,lay_shangquan,lay_sex;
	SharedPreferences preferences;
	EditText et_shopname,et_name,et_call,et_tell,et_address,et_renjun,et_jianjie;//店铺名称、负责人、手机号、座机、位置、人均、店铺简介
	int tagtime;//判断开始时间还是结束时间
	View view2,view3,view4,view5;
	ImageView iv_logo;
	JSONObject mObject = null;
	private String user_token,token,userid,type;
	private String applyshopid="",gender="",hours="",logo="",//申请店铺ID,性别1或0,营业时间,logo地址
			districtid="",provinceid="",cityid="",areaid="",streetid="";//商圈ID,省ID,市ID,区ID,街道ID
	private Bitmap bitmap;
	private UserDialog userDialog;
	private File tempFile;
	// 拍照、相册、截图相关
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Request codes that let onActivityResult tell gallery, camera and crop results apart; the
	 * picture is shown and uploaded only in the crop branch.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int SHOPS = 4;
	/**
	 * Destination of the cropped image: the gallery and camera branches point it at the temp file
	 * before calling crop, which passes it as the crop output and later decodes from it.
	 */
	Uri uri;
	/**
	 * Fills the form from one application's details and serves both the new and xiugai paths; code
	 * 100 means success, and any other code shows the server's msg.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onSuccess(JSONObject json) {
			Log.i("linky", json.toString());
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				// A single try wraps the whole fill, so the first failure skips every later step;
				// for example, a null hours value makes split throw and leaves starthour and
				// satrtmin at 0.
				try {
					JSONObject data = json.getJSONObject("data");
					et_shopname.setText(data.getString("subject"));
					et_name.setText(data.getString("truename"));
					et_call.setText(data.getString("mobile"));
					et_tell.setText(data.getString("tel"));
					try {
						// Street is optional: with a null streetname the text ends at the area,
						// giving province-city-area instead of province-city-area-street.
						if(data.getString("streetname")==null){
							tv_quyu.setText(data.getString("provincename") + "-"
									+ data.getString("cityname") + "-" + data.getString("areaname"));
						}else {
						tv_quyu.setText(data.getString("provincename") + "-"
								+ data.getString("cityname") + "-" + data.getString("areaname") + "-"
								+ data.getString("streetname"));}
					} catch (Exception e) {
					}
					tv_shangquan.setText(data.getString("districtname"));
					et_renjun.setText(data.getString("avgprice"));
					et_address.setText(data.getString("detailaddress"));
					et_jianjie.setText(data.getString("introduce"));
					// Gender 0 shows the female form of address and any other value the male one,
					// matching the 0 and 1 set by tv_wan and tv_man.
					if (data.getIntValue("gender") == 0) {
						tv_sex.setText("女士");
					} else{
						tv_sex.setText("先生");
					}
					ImageRender.newrenderMain(data.getString("logo"), iv_logo);
					et_name.setText(data.getString("truename"));
					// Values with no visible field are kept here so that saving an unchanged form
					// resubmits the loaded ids, hours and logo in comment().
					gender=data.getString("gender");
					hours=data.getString("hours");
					logo=data.getString("logo");
					districtid=data.getString("districtid");
					provinceid=data.getString("provinceid");
					cityid=data.getString("cityid");
					areaid=data.getString("areaid");
					streetid=data.getString("streetid");
					// hours is expected as start-end; for example 09:30-21:00 gives start 09:30
					// and end 21:00, then starthour 9 and satrtmin 30 for the end-time check.
					String[] spStr = data.getString("hours").split("-"); // 以“-”拆分开始时间和结束时间
					String starttime=spStr[0];
					String endtime=spStr[1];
					tv_starttime.setText(starttime);
					tv_endtime.setText(endtime);
					String[] start = starttime.split(":");
					starthour = Integer.parseInt(start[0]);
					satrtmin = Integer.parseInt(start[1]);

				} catch (Exception e) {
				}
			}
		}};
		@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newshop);
		initTitle("创建店铺");
		// Registered before any child screen can be opened; all three are unregistered in
		// onDestroy.
		registerAreaLevelReceiver();
		registerShangquanReceiver();
		registerAreaDoneReceiver();
		preferences = this.getSharedPreferences("qilongshop_data",
				MODE_PRIVATE);
		type=preferences.getString("shop_type", "");
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		inview();
		// The launching intent must carry new_type, since a null extra would throw here. For new,
		// the application list is fetched first, and only when total is above 0 is its first entry
		// loaded.
		if((getIntent().getStringExtra("new_type")).equals("new")){
			token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
					+ "&USER_TOKEN=" + user_token + "&USERID="
					+ userid + "&" + SplashActivity.key);
			GartelorJsonHttpResponseHandler postHandler = new GartelorJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					Log.i("linky", "response=" + response.toString());
					if (response.getIntValue("code") != 100) {
						showMsg(response.getString("msg"));
					} else {
						try{
						JSONObject data = response.getJSONObject("data");
						int total_count=data.getIntValue("total");
						if(total_count>0){
						JSONArray jsArray = data.getJSONArray("list");
						JSONObject listObject=jsArray.getJSONObject(0);
						// The details token also covers APPLYSHOPID, so it is rebuilt once the id
						// is known instead of reusing the list token.
						applyshopid=listObject.getString("shopid");
						token = MD5Util.getMD5String("APPLYSHOPID="+applyshopid+"&CLIENT_TYPE=MMandroid"
								+ "&USER_TOKEN=" + user_token + "&USERID="
								+ userid + "&" + SplashActivity.key);
						new HomeApi().getapplyshop(token, userid, user_token, 
								applyshopid, handler);
						}}catch(Exception s){}
					}}
			};
			new HomeApi().getapplyshoplist(token, userid, user_token, postHandler);
		}
		// For xiugai the id comes straight from the shopid extra; without it the method returns
		// early, which also skips the shop_payauth check below.
		if((getIntent().getStringExtra("new_type")).equals("xiugai")){
			try{
			applyshopid = getIntent().getStringExtra("shopid");
			if(applyshopid==null)return;
			token = MD5Util.getMD5String("APPLYSHOPID="+applyshopid+"&CLIENT_TYPE=MMandroid"
					+ "&USER_TOKEN=" + user_token + "&USERID="
					+ userid + "&" + SplashActivity.key);
			new HomeApi().getapplyshop(token, userid, user_token, 
					applyshopid, handler);}catch(Exception s){}
		}
		try{
			// shop_payauth 1 hides the type chooser; saveHandler reads the same flag to choose
			// between SubmitActivity and OrderActivity.
			if(preferences.getString("shop_payauth", "").equals("1")){
				lay_type.setVisibility(View.GONE);
			}
		}catch(Exception s){}
	}

	/**
	 * Looks up every view and attaches listeners; it reads preferences and type, so it must run
	 * after onCreate has loaded them.
	 */
	void inview() {
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_new=(Button)findViewById(R.id.btn_new);
		btn_new.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		lay_type = (LinearLayout) findViewById(R.id.lay_type);
		lay_quyu = (LinearLayout) findViewById(R.id.lay_quyu);
		lay_shangquan = (LinearLayout) findViewById(R.id.lay_shangquan);
		lay_type.setOnClickListener(this);
		
		et_shopname = (EditText) findViewById(R.id.et_shopname);
		et_name = (EditText) findViewById(R.id.et_name);
		et_call = (EditText) findViewById(R.id.et_call);
		et_tell = (EditText) findViewById(R.id.et_tell);
		tv_quyu = (TextView) findViewById(R.id.tv_quyu);
		tv_shangquan = (TextView) findViewById(R.id.tv_shangquan);
		et_address = (EditText) findViewById(R.id.et_address);
		et_renjun = (EditText) findViewById(R.id.et_renjun);
		et_jianjie = (EditText) findViewById(R.id.et_jianjie);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_starttime.setOnClickListener(this);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_endtime.setOnClickListener(this);
		tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_man.setOnClickListener(this);
		tv_wan = (TextView) findViewById(R.id.tv_wan);
		tv_wan.setOnClickListener(this);
		lay_sex = (LinearLayout) findViewById(R.id.lay_sex);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(this);
		btn_logo = (Button) findViewById(R.id.btn_logo);
		btn_logo.setOnClickListener(this);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		view5 = findViewById(R.id.view5);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		try {
			tv_fenlei.setText(preferences.getString("hangye", ""));
		} catch (Exception s) {
		}
		// Passes the current areaid so ShangquanActivity can list circles for the chosen area;
		// before any area is chosen this is the empty string.
		lay_shangquan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewShopActivity.this, ShangquanActivity.class);
				intent.putExtra("areaid", areaid);
				startActivity(intent);
			}
		});
		lay_quyu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Resets the accumulated path before CityActivity starts at level 0, because each
				// areaid_1 broadcast appends one level; without the clear a second choice would be
				// appended to the first.
				cityNames.clear();
				cityIds.clear();
				quyu="";
				Intent intent = new Intent();
				intent.setClass(NewShopActivity.this, CityActivity.class);
				intent.putExtra("areaid", "0");
				startActivity(intent);
			}
		});
		
		// For type 1 the step indicator is shortened: the later markers and labels are hidden and
		// tv_4 takes the second-step image.
		if (type.equals("1")) {
			tv_type.setText("普通商户");
			view2.setBackgroundColor(getResources().getColor(R.color.grayb));
			view3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
			tv_5.setVisibility(View.GONE);
			tv_6.setVisibility(View.GONE);
			tv_4.setBackgroundResource(R.drawable.qlsj_num2);
		} else if (type.equals("3")) {
			tv_type.setText("认证商户");
		} else if (type.equals("2")) {
			tv_type.setText("VIP商户");
		}

	}
	/**
	 * The fragment reads tagtime from this activity to decide which field it sets, so tagtime must
	 * be assigned first, as onClick does.
	 */
	public void showTimePickerDialog(View v) {
		TimePickerFragment timePicker = new TimePickerFragment();
		timePicker.show(getFragmentManager(), "timePicker");
	}

	/**
	 * Static so the framework can recreate it; it reaches the form by casting its host, so it only
	 * works when shown from NewShopActivity.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			NewShopActivity a = (NewShopActivity) getActivity();
			if (a.tagtime == 1) {
				// Minutes are zero padded but hours are not, so hour 9 and minute 5 give 9:05.
				if(minute<10){
					a.tv_starttime.setText(hourOfDay + ":0" + minute);
				}else{
					a.tv_starttime.setText(hourOfDay + ":" + minute);
				}
				a.starthour = hourOfDay;
				a.satrtmin = minute;
				// hours is rebuilt only once an end time exists, keeping the start-end string in
				// step when only the start changes.
				if (!a.tv_endtime.getText().toString().equals("")) {
					a.hours=a.tv_starttime.getText().toString()+"-"+a.tv_endtime.getText().toString();
				}
			} else if (a.tagtime == 2) {
				// An end time is accepted only after a start is set and not earlier than it: with
				// start 9:30, picking 9:15 fails the equal-hour minute check, while 9:30 passes.
				if (a.tv_starttime.getText().toString().equals("")) {
					a.showMsg("请先选择开始时间");
				} else if (hourOfDay < a.starthour) {
					a.showMsg("不能小于开始时间");
				} else if (hourOfDay == a.starthour && minute < a.satrtmin) {
					a.showMsg("不能小于开始时间");
				} else {
					if(minute<10){
						a.tv_endtime.setText(hourOfDay + ":0" + minute);
					}else{
						a.tv_endtime.setText(hourOfDay + ":" + minute);
					}
					a.hours=a.tv_starttime.getText().toString()+"-"+a.tv_endtime.getText().toString();
				}
			}
		}

	}
	/**
	 * Start time as numbers, set by the picker or by the loaded hours, and used only to validate
	 * the end time.
	 */
	int starthour, satrtmin;
	/**
	 * Name and id of each level chosen in CityActivity, in the order province, city, area, street.
	 */
	ArrayList<String> cityNames=new ArrayList<String>();
	ArrayList<String> cityIds=new ArrayList<String>();
	String quyu="";
	/**
	 * Each areaid_1 broadcast means one more level was chosen.
	 */
	public void registerAreaLevelReceiver() {
		IntentFilter intentFilter = new IntentFilter("areaid_1");
		registerReceiver(mAreaLevelReceiver, intentFilter);
	}
	public void registerAreaDoneReceiver() {
		IntentFilter intentFilter = new IntentFilter("areaid_ok");
		registerReceiver(mAreaDoneReceiver, intentFilter);
	}

	/**
	 * On areaid_ok the names are joined without a separator and ids are mapped by position; a
	 * missing index throws and leaves that id empty, so three levels set province, city and area
	 * and clear streetid. The business circle is reset because it belonged to the old area.
	 */
	private BroadcastReceiver mAreaDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				for(int i=0;i<cityNames.size();i++){
					quyu+=cityNames.get(i);
				}
				tv_quyu.setText(quyu);
				tv_shangquan.setText("请选择商圈");
				districtid="";
				try{
				    provinceid=cityIds.get(0);
				}catch(Exception s){	
					provinceid="";
					}
				try{
				    cityid=cityIds.get(1);
				}catch(Exception s){cityid="";}
				try{
				    areaid=cityIds.get(2);
				}catch(Exception s){	
					areaid="";
					}
				try{
				    streetid=cityIds.get(3);
				}catch(Exception s){	
					streetid="";
					}
			} catch (Exception s) {
			}
		}
	};
	private BroadcastReceiver mShangquanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The chosen circle arrives through preferences rather than the intent, with 0 used
			// when a key is absent.
			districtid=preferences.getString("shangquan_id", "0");
			tv_shangquan.setText(preferences.getString("shangquan_name", "0"));
		}
	};
	public void registerShangquanReceiver() {
		IntentFilter intentFilter = new IntentFilter("shangquan");
		registerReceiver(mShangquanReceiver, intentFilter);
	}
	private BroadcastReceiver mAreaLevelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
			// The level's name and id are read from preferences rather than intent extras,
			// defaulting to 0.
			cityNames.add(preferences.getString("city_name", "0"));
			cityIds.add(preferences.getString("city_areaid", "0"));
			}catch(Exception ee){}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mAreaLevelReceiver);
		unregisterReceiver(mShangquanReceiver);
		unregisterReceiver(mAreaDoneReceiver);
	}
	/**
	 * Both save buttons refuse while logo is empty, since logo is filled only by a successful
	 * upload or a loaded application; chose_type then decides where saveHandler navigates.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new:
			chose_type=1;
			if(logo.equals("")){
				showMsg("店铺形象图上传失败，请重新上传");
				return;
			}
			comment();
			break;
		case R.id.btn_ok:
			chose_type=2;
			if(logo.equals("")){
				showMsg("店铺形象图上传失败，请重新上传");
				return;
			}
			comment();
			break;
		case R.id.tv_starttime:
			tagtime = 1;
			showTimePickerDialog(v);
			break;
		case R.id.tv_endtime:
			tagtime = 2;
			showTimePickerDialog(v);
			break;
		case R.id.lay_type:
			startActivity(new Intent(NewShopActivity.this,
					EnterTypeActivity.class));
			break;
		case R.id.tv_sex:
			lay_sex.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_man:
			lay_sex.setVisibility(View.GONE);
			tv_sex.setText("先生");
			gender="1";
			break;
		case R.id.tv_wan:
			lay_sex.setVisibility(View.GONE);
			tv_sex.setText("女士");
			gender="0";
			break;
		case R.id.btn_logo:
			pic();
			break;
		case R.id.iv_logo:
			pic();
			break;
		}
	}
	void comment(){
		// The token is an MD5 over the same values passed to saveapplyshopinfo, in a fixed key
		// order with SplashActivity.key appended; changing a sent field without changing this
		// string changes what the token covers. MOBILE takes et_call and TEL takes et_tell.
		token = MD5Util.getMD5String("APPLYSHOPID="+applyshopid+"&AREAID="+areaid+"&AVGPRICE="+et_renjun.getText().toString()+"&CITYID="+cityid+"&CLIENT_TYPE=MMandroid"
				+ "&DETAILADDRESS="+et_address.getText().toString()+"&DISTRICTID="+districtid+"&GENDER="+gender+"&HOURS="+hours+"&INTRODUCE="+et_jianjie.getText().toString()
				+"&LOGO="+logo+"&MOBILE="+et_call.getText().toString()+"&PROVINCEID="+provinceid+"&STREETID="+streetid+"&SUBJECT="+et_shopname.getText().toString()+"&TEL="+et_tell.getText().toString()
				+"&TRUENAME="+et_name.getText().toString()+"&USER_TOKEN=" + user_token + "&USERID="
				+ userid + "&" + SplashActivity.key);
		new HomeApi().saveapplyshopinfo(token, userid, user_token, 
				applyshopid,et_shopname.getText().toString(), et_name.getText().toString(), 
				et_tell.getText().toString(),et_call.getText().toString(), gender, hours,
				et_renjun.getText().toString(), logo, districtid, et_jianjie.getText().toString(), 
				streetid, areaid, cityid, provinceid, et_address.getText().toString(), saveHandler);
	}
	/**
	 * On success, chose_type 2 moves on to submission or ordering, while chose_type 1 shows the
	 * message and reopens this screen.
	 */
	GartelorJsonHttpResponseHandler saveHandler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject json) {
			Log.i("linky", json.toString());
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				if(chose_type==2){
					if(type.equals("1")||preferences.getString("shop_payauth", "").equals("1")){
						startActivity(new Intent(NewShopActivity.this,SubmitActivity.class));
					}else{
						startActivity(new Intent(NewShopActivity.this,OrderActivity.class));
					}
				}else{
					showMsg(json.getString("msg"));
					finish();
					Intent intent = new Intent();
			        intent.setClass(NewShopActivity.this, NewShopActivity.class);
			        // chuangjian matches neither branch in onCreate, so the new screen loads no
			        // application and starts blank.
			        intent.putExtra("new_type", "chuangjian");
			        startActivity(intent);
				}
			}
		}
	};
	//选择图片
	void pic(){
		// Only the gallery is offered here; camera() is reached through the photo callback.
		gallery();
	}

			/**
			 * UserDialog callbacks: cancel just closes the dialog, and the other two start the
			 * camera or the gallery before closing it.
			 */
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}

			@Override
			public void photo(DialogInterface dialog) {
				camera();
				dialog.dismiss();
			}

			@Override
			public void photo_album(DialogInterface dialog) {
				gallery();
				dialog.dismiss();
			}
			/*--------------从相册获取图片----------------*/
			public void gallery() {
				// 激活系统图库，选择一张图片
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
			/*----------------调用相机拍照------------*/
			public void camera() {
				// 激活相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (hasSdcard()) {
					// Without mounted storage no output extra is set, and the camera result branch
					// then shows a toast instead of cropping.
					File path = Environment.getExternalStorageDirectory();
					File file = new File(path, PHOTO_FILE_NAME);
					intent.putExtra("output", Uri.fromFile(file));
				}
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			}
			
			/*----------------获取FileUri/从相册获取图片 放回调用----------------*/
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// This branch checks only that data is present, not resultCode; the crop reads the
				// picked image and writes into the temp file set in uri.
				if (requestCode == PHOTO_REQUEST_GALLERY) {
					// 从相册返回的数据
					if (data != null) {
						// 裁剪结果写入临时文件，不覆盖相册原图
						uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME));
						// 到裁剪方法
						crop(data.getData());
					}
				} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
					// 从相机返回的数据
					if (hasSdcard()) {
						// Camera and crop share the temp file, so the crop reads from and writes
						// to the same path.
						tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
						uri = Uri.fromFile(tempFile);
						// 到裁剪方法
						crop(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
					// After a successful crop the image is decoded from uri, shown and uploaded;
					// iv_logo is disabled, so later picks go through btn_logo.
					if (null != uri) {
						bitmap = decodeUriAsBitmap(uri);
						iv_logo.setImageBitmap(bitmap);
						btn_logo.setVisibility(View.VISIBLE);
						iv_logo.setEnabled(false);
						upload();
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
			/*----------------从Uri中获取图片----------------*/
			private Bitmap decodeUriAsBitmap(Uri uri){
				// Returns null on a read failure, and decodeStream itself returns null for data it
				// cannot decode.
				Bitmap bitmap = null;
				try (InputStream in = getContentResolver().openInputStream(uri)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				return bitmap;
			}
			/*--------------------裁剪------------------*/
			private void crop(Uri uri) {
				// Uses the camera app's crop action with a 3:2 frame scaled to 900x600, written as
				// JPEG to the uri field instead of being returned in the intent, which is why
				// onActivityResult decodes from uri.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 2);
				intent.putExtra("outputX", 900);
				intent.putExtra("outputY", 600);
				intent.putExtra("noFaceDetection", true);// 去除人脸识别
				intent.putExtra("return-data", false);// 不返回图片
				intent.putExtra("output", this.uri);// 输出一个完整的图片
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, PHOTO_REQUEST_CUT);
			}

			private boolean hasSdcard() {
				return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			}
	//上传图片
			public void upload() {
				// Reads userid and user_token again into locals that shadow the fields, then signs
				// with IMGTYPE shoplogo.
				SharedPreferences preferences = getSharedPreferences("qilongshop_data",
						MODE_PRIVATE);
				String userid = preferences.getString("userid", "");
				String user_token = preferences.getString("user_token", "");
				// 1.生成token
				token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"
						+ "&IMGTYPE=shoplogo&USER_TOKEN=" + user_token + "&USERID="
						+ userid + "&" + SplashActivity.key);
				// 2.设置参数信息
				RequestParams params = new RequestParams();
				params.put("client_type", "MMandroid");// 客户端类型
				params.put("api_token", token);// 接口token
				params.put("userid", userid); // 用户ID
				params.put("user_token", user_token);// 生成token的参数
				params.put("imgtype", "shoplogo");// 图片上传类型
				// 3.设置要上传的图片
				try {
					// Writes the cropped bitmap to a file sent as the part named PHOTO_FILE_NAME;
					// if that fails, the bitmap shown in iv_logo is saved and attached instead.
					File dFile = ImageUtils.saveMyBitmap(PHOTO_FILE_NAME, bitmap);
					params.put(PHOTO_FILE_NAME, dFile);
				} catch (Exception ee) {
					bitmap = ((BitmapDrawable) iv_logo.getDrawable()).getBitmap();
					File dFile = ImageUtils.saveMyBitmap(PHOTO_FILE_NAME, bitmap);
					try {
						params.put(PHOTO_FILE_NAME, dFile);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				// 4.发送请求
				new HomeApi().imgurl(params, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress();
					}
					@Override
					public void onFinish() {
						hideProgress();
					}
					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", "pic==" + response);
						if (response.getIntValue("code") != 100) {
							showMsg(response.getString("msg"));
						} else {
							JSONObject data = response.getJSONObject("data");
							// oneimgurl becomes logo, which unlocks the save buttons and is the
							// LOGO value signed in comment().
							logo = data.getString("oneimgurl");
						}
					}

				});

			}
}
