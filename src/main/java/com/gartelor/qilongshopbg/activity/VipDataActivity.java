/*
 * Collects a merchant's certification details (licence fields, ID card fields, expiry dates or
 * long-term flags, and three photos) and sends them for review. On start it fetches any saved
 * application and fills the form through `handler`. Each photo slot runs pick or capture, then
 * crop into a temporary file, then decode and upload, and stores the returned URL in `picurl`,
 * `picurl2` or `picurl3`. Submitting requires all three URLs and sends every field with an MD5
 * signature built from the same values plus `SplashActivity.key`. `pic_tag` and `timetag` record
 * which slot or date a later asynchronous result fills, so they are set before the picker, cropper
 * or dialog is launched.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.http.RequestParams;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.ImageRender;
import com.gartelor.qilongshopbg.utils.ImageUtils;
import com.gartelor.qilongshopbg.utils.UserDialog;
import com.gartelor.qilongshopbg.utils.UserDialog.OnUserDialogListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VipDataActivity extends TitleActivity implements OnClickListener,
		OnUserDialogListener {

	private UserDialog userDialog;
	/**
	 * Request codes routed in onActivityResult: both gallery and camera results lead to a crop,
	 * and the crop result leads to decode and upload.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private File tempFile;
	/**
	 * The same external-storage file is both the camera output and the crop output, so each new
	 * crop overwrites the previous one.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 照片名字

	/**
	 * Request code used only when launching ShopChooseActivity.
	 */
	private static final int SHOPS = 4;

	private Button btn_ok;// 完成

	private Button btn_pic;// 图片编辑按钮
	private ImageView iv_pic; // 图片
	private Button btn_pic2;// 图片编辑按钮
	private ImageView iv_pic2; // 图片
	private Button btn_pic3;// 图片编辑按钮
	private ImageView iv_pic3; // 图片

	private EditText et_shopname;
	private EditText et_license_no;
	private EditText et_jyaddress;
	private EditText et_jyfw;

	private EditText et_truename;
	private EditText et_cardno;

	private RadioGroup rg_type;
	private RadioGroup rg_idtype;
	CheckBox cb_licensetime;
	CheckBox cb_cardetime;
	TextView tv_licensetime;
	TextView tv_idtime;

	private RadioButton rb_qy;
	private RadioButton rb_gt;

	private RadioButton rb_faren;
	private RadioButton rb_jingban;

	/**
	 * Used both to show server timestamps and to fill businessEtime/cardEtime; the date picker
	 * writes unpadded text instead, so 5 March can reach the server as 2030/03/05 from here or
	 * 2030/3/5 from the picker.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy/MM/dd"); // 格式化时间
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	/**
	 * Crop output target, read back when the crop returns; it stays null until a gallery or camera
	 * result assigns it.
	 */
	Uri uri;
	String userid;
	String user_token;
	private String token;

	/**
	 * An empty URL means that photo has not been uploaded or loaded; the submit button checks all
	 * three.
	 */
	private String picurl = "";
	private String picurl2 = "";
	private String picurl3 = "";
	private String shopid = "";

	/**
	 * Values sent on save. licensetype is "1" for rb_qy, else "2"; certificatetype is "1" for
	 * rb_faren, else "2"; businesslong/cardlong are "1" when the long-term box is ticked, else
	 * "0".
	 */
	String licensetype = "";
	String businessEtime = "";
	String businesslong = "0";
	String certificatetype = "";
	String cardEtime = "";
	String cardlong = "0";

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Last parsed response; onFinish treats null as "nothing arrived" and closes the screen.
	 */
	JSONObject info;
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// If onSuccess never ran, for example on a network failure, the screen shows a message
			// and finishes instead of leaving an empty form.
			if (info == null) {
				showMsg("暂无数据");
				finish();

			}

		}

		@Override
		public void onSuccess(JSONObject json) {
			// Assigned before the code check, so an error response still keeps the screen open
			// after its message.
			info = json;
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				JSONObject data;
				try {
					data = json.getJSONObject("data");

					Log.i("linky","data.size()="+data.size());
					
					// With fewer than five entries the callback returns before any field or image
					// is set, leaving the blank form for a first-time application.
					if(data.size()<5){
						return;
					}

					// 信息
					et_shopname.setText(data.getString("entityname"));
					et_license_no.setText(data.getString("entityno"));
					et_jyaddress.setText(data.getString("address"));
					et_jyfw.setText(data.getString("scope"));
					et_cardno.setText(data.getString("IDcard"));
					et_truename.setText(data.getString("username"));
					
					licensetype = data.getString("licensetype");
					long t = data.getLongValue("businessEtime");
					// The server sends seconds and Date expects milliseconds, so 1,700,000,000
					// becomes 1,700,000,000,000.
					t = t * 1000;

					tv_licensetime.setText(df.format(new Date(t)));
					// Stored in the displayed format so an unchanged form resubmits the same text
					// the user sees.
					businessEtime = df.format(new Date(t));

					businesslong = data.getString("businesslong");
					certificatetype = data.getString("certificatetype");

					t = data.getLongValue("cardEtime");
					t = t * 1000;

					tv_idtime.setText(df.format(new Date(t)));
					cardEtime = df.format(new Date(t));

					cardlong = data.getString("cardlong");

					// The long-term flag overrides the date just shown by clearing and disabling
					// the view, but businessEtime keeps the formatted date.
					if (data.getIntValue("businesslong") == 1) {
						cb_licensetime.setChecked(true);
						tv_licensetime.setText("");
						tv_licensetime.setEnabled(false);
					}

					if (data.getIntValue("cardlong") == 1) {
						cb_cardetime.setChecked(true);
						tv_idtime.setText("");
						tv_idtime.setEnabled(false);
					}

					if (data.getIntValue("licensetype") == 1) {
						
						rb_qy.setChecked(true);
					} else {
						
						rb_gt.setChecked(true);
					}

					if (data.getIntValue("certificatetype") == 1) {
						
						rb_faren.setChecked(true);
					} else {
						
						rb_jingban.setChecked(true);
					}

				} catch (Exception e) {
					// Any failure while filling fields abandons the whole callback, so the images
					// below are not loaded either.
					return;
				}

				try {
					// Each image has its own guard: a missing key yields null, equals throws, and
					// only that slot is skipped.
					if (!data.getString("license").equals("")) {
						ImageRender.newrenderMain(data.getString("license"),
								iv_pic);// 图片显示
						btn_pic.setVisibility(View.VISIBLE);

						// Keeping the saved URL lets submit pass its photo check without a new
						// upload.
						picurl = data.getString("license");
					}

				} catch (Exception e) {

				}

				try {
					if (!data.getString("cardpic").equals("")) {
						ImageRender.newrenderMain(data.getString("cardpic"),
								iv_pic2);// 图片显示
						btn_pic2.setVisibility(View.VISIBLE);
						picurl2 = data.getString("cardpic");
					}

				} catch (Exception e) {

				}

				try {
					if (!data.getString("cardbackpic").equals("")) {
						ImageRender.newrenderMain(
								data.getString("cardbackpic"), iv_pic3);// 图片显示
						btn_pic3.setVisibility(View.VISIBLE);
						picurl3 = data.getString("cardbackpic");
					}

				} catch (Exception e) {

				}

			}
		}
	};

	int ordertype;
	TextView tv_type;
	private LinearLayout lay_type;

	/**
	 * Views are bound before loadData because the response handler writes into them.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actitity_vipdata);
		initTitle("认证资料填写");
		// The reader and the editor both use the "qilongshop_data" file that also holds userid,
		// user_token and shop_type.
		preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		editor = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE)
				.edit();
		// shop_type code, mapped to a label after loadData: "1", "3" and "2" each get a label; any
		// other value leaves tv_type as laid out.
		String type = preferences.getString("shop_type", "");

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		btn_delvip = (Button) findViewById(R.id.btn_delvip);
		btn_delvip.setOnClickListener(this);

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

		et_shopname = (EditText) findViewById(R.id.et_shopname);
		et_license_no = (EditText) findViewById(R.id.et_license_no);
		et_jyaddress = (EditText) findViewById(R.id.et_jyaddress);
		et_jyfw = (EditText) findViewById(R.id.et_jyfw);
		et_truename = (EditText) findViewById(R.id.et_truename);
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rg_idtype = (RadioGroup) findViewById(R.id.rg_idtype);
		cb_licensetime = (CheckBox) findViewById(R.id.cb_licensetime);
		cb_cardetime = (CheckBox) findViewById(R.id.cb_cardetime);
		tv_licensetime = (TextView) findViewById(R.id.tv_licensetime);
		tv_licensetime.setOnClickListener(this);
		tv_idtime = (TextView) findViewById(R.id.tv_idtime);
		tv_idtime.setOnClickListener(this);

		lay_type = (LinearLayout) findViewById(R.id.lay_type);
		lay_type.setOnClickListener(this);

		rb_qy = (RadioButton) findViewById(R.id.rb_qy);
		rb_gt = (RadioButton) findViewById(R.id.rb_gt);

		rb_faren = (RadioButton) findViewById(R.id.rb_faren);
		rb_jingban = (RadioButton) findViewById(R.id.rb_jingban);

		tv_type = (TextView) findViewById(R.id.tv_type);

		loadData();

		if (type.equals("1")) {
			tv_type.setText("普通商户");
		} else if (type.equals("3")) {
			tv_type.setText("认证商户");
		} else if (type.equals("2")) {
			tv_type.setText("VIP商户");
		}

		rg_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_qy) {
					licensetype = "1";
				} else {
					licensetype = "2";
				}
			}

		});

		rg_idtype.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_faren) {
					certificatetype = "1";
				} else {
					certificatetype = "2";
				}
			}

		});

		// A click listener rather than a checked-change listener, so setChecked in the response
		// handler does not run this; the handler sets businesslong itself.
		cb_licensetime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ticking long-term clears businessEtime, so an empty date is sent; unticking
				// re-enables the picker but leaves the date empty until one is picked.
				if (cb_licensetime.isChecked()) {
					businesslong="1";
					tv_licensetime.setText("");
					tv_licensetime.setEnabled(false);
					businessEtime="";
				} else {
					businesslong="0";
					tv_licensetime.setEnabled(true);
				}

			}

		});

		cb_cardetime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cb_cardetime.isChecked()) {
					cardlong="1";
					tv_idtime.setText("");
					tv_idtime.setEnabled(false);
					cardEtime="";
				} else {
					cardlong="0";
					tv_idtime.setEnabled(true);
				}

			}

		});
		
		try{
		// When shop_payauth is "1", both the shop-type row and the cancel button are hidden.
		if(preferences.getString("shop_payauth", "").equals("1")){
			lay_type.setVisibility(View.GONE);
			btn_delvip.setVisibility(View.GONE);
		}
		}catch(Exception e){
			
		}

	}

	/**
	 * The fragment reads timetag to decide which date to set, so callers assign timetag first.
	 */
	public void showDatePickerDialog(View v) {
		MyDatePicker newFragment = new MyDatePicker();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	private void loadData() {

		// The signature is the MD5 of this fixed-order string plus SplashActivity.key; the same
		// userid and user_token go in the request, and reordering the pieces changes the token.
		userid = preferences.getString("userid", "");
		user_token = preferences.getString("user_token", "");
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
				+ user_token + "&USERID=" + userid + "&" + SplashActivity.key);
		new HomeApi().applyauthinfo(token, userid, user_token, handler);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			// The first missing photo is reported in the order licence, ID front, ID back, and
			// nothing is sent.
			if (picurl.equals("")) {
				showMsg("营业执照上传失败，请重新上传！");
			} else if (picurl2.equals("")) {
				showMsg("身份证正面照上传失败，请重新上传！");
			} else if (picurl3.equals("")) {
				showMsg("身份证背面照上传失败，请重新上传！");
			} else {
				// The signed string covers every submitted field, read from the views at this
				// moment just as below; a field added to saveapplyauth must also be added here.
				token = MD5Util.getMD5String("IDCARD="
						+ et_cardno.getText().toString() + "&ADDRESS="
						+ et_jyaddress.getText().toString()
						+ "&BUSINESSETIME=" + businessEtime
						+ "&BUSINESSLONG=" + businesslong + "&CARDETIME="
						+ cardEtime + "&CARDBACKPIC=" + picurl3
						+ "&CARDLONG=" + cardlong + "&CARDPIC=" + picurl2
						+ "&CERTIFICATETYPE=" + certificatetype
						+ "&CLIENT_TYPE=MMandroid" + "&ENTITYNAME=" + et_shopname.getText().toString()
						+ "&ENTITYNO=" + et_license_no.getText().toString()
						+ "&LICENSE=" + picurl + "&LICENSETYPE="
						+ licensetype
						+ "&SCOPE=" + et_jyfw.getText().toString()
						+ "&USER_TOKEN=" + user_token + "&USERID="
						+ userid + "&USERNAME="
						+ et_truename.getText().toString()
						+ "&" + SplashActivity.key);

				new HomeApi()
							.saveapplyauth(
									token,
									userid,
									user_token,
									licensetype,
									et_shopname.getText().toString(),
									et_license_no.getText().toString(),
									et_jyaddress.getText().toString(),
									et_jyfw.getText().toString(),
									businessEtime,
									picurl,
									businesslong,	
										certificatetype,
										et_truename.getText().toString(),
										et_cardno.getText().toString(),
										cardEtime,cardlong, picurl2,
									picurl3,saveHandler);

			}
			break;

		case R.id.lay_count:
			Intent intent = new Intent();
			intent.setClass(VipDataActivity.this, ShopChooseActivity.class);
			intent.putExtra("TAG", "HezuoShenqingActivity");
			startActivityForResult(intent, SHOPS);
			break;

		// pic_tag tells the later crop and upload results which slot (1 licence, 2 ID front, 3 ID
		// back) to fill.
		case R.id.btn_pic:
		case R.id.iv_pic:
			pic_tag = 1;
			pic();
			break;
		case R.id.btn_pic2:
		case R.id.iv_pic2:
			pic_tag = 2;
			pic();
			break;
		case R.id.btn_pic3:
		case R.id.iv_pic3:
			pic_tag = 3;
			pic();
			break;

		case R.id.lay_type:
			startActivity(new Intent(VipDataActivity.this,
					EnterTypeActivity.class));
			break;
		// timetag 0 targets the licence expiry and 1 the ID expiry.
		case R.id.tv_licensetime:
			timetag = 0;
			showDatePickerDialog(v);
			break;
		case R.id.tv_idtime:
			timetag = 1;
			showDatePickerDialog(v);
			break;
		case R.id.btn_delvip:
			// Reverts the shop to type 1: on success the local shop_type becomes "1",
			// NewShopActivity opens with new_type "new", and this screen finishes.
			token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&TYPE=1&USER_TOKEN="
					+ user_token
					+ "&USERID=" + userid
					+ "&" + SplashActivity.key);
			new HomeApi().enterway(token, userid, user_token, "1",
					new GartelorJsonHttpResponseHandler() {
						
						@Override
						public void onSuccess(JSONObject json) {
							Log.i("linky", json.toString());

							if (json.getIntValue("code") != 100) {
								showMsg(json.getString("msg"));
							} else {
								editor.putString("shop_type", "1");
								editor.commit();
								Intent intent = new Intent();
								intent.setClass(VipDataActivity.this,
										NewShopActivity.class);
								intent.putExtra("new_type", "new");
								startActivity(intent);
								finish();
							}
						}

					});
			break;
		}

	}

	private Bitmap bitmap;
	private Button btn_delvip;

	/**
	 * Photo slots go straight to the gallery; the camera is reached only through the photo dialog
	 * callback.
	 */
	void pic() {
		gallery();

	}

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

	/**
	 * 从相册中取图片
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 用相机取图片
	 */
	public void camera() {
		// Without mounted storage no EXTRA_OUTPUT is set, and the camera result branch then shows
		// a toast instead of cropping.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {

			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				// The crop is written to the camera's temporary file, not over the picked picture,
				// and the crop result is read from that field.
				uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME));
				crop(data.getData());
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据
			if (hasSdcard()) {
				// Re-derives the file the camera was told to write, which also becomes the crop
				// output.
				tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);

				uri = Uri.fromFile(tempFile);

				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(VipDataActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// 从剪切图片返回的数据
			if (uri != null) {

				// Decoding may return null when the crop file cannot be opened.
				bitmap = decodeUriAsBitmap(uri);

				if (pic_tag == 1) {
					iv_pic.setImageBitmap(bitmap);
					btn_pic.setVisibility(View.VISIBLE);
					// Disabling the image stops a tap on it from relaunching the picker; the
					// now-visible button still can.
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
				upload();
			}

		}
		// Passed to the superclass for every request code, including those handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when the stream cannot be opened or read; the crop output is already limited to
	 * 900x600.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop result comes back under PHOTO_REQUEST_CUT.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 900);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		// The crop result is written to the uri field instead of being returned in the Intent
		// (return-data false). The 3:2 aspect matches the 900x600 output, since 900/600 = 3/2.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void upload() {

		// Reads userid and user_token afresh into locals that shadow the fields; the signature
		// scheme is the same as in loadData.
		SharedPreferences preferences = getSharedPreferences("qilongshop_data",
				Context.MODE_PRIVATE);
		String userid = preferences.getString("userid", "");
		String user_token = preferences.getString("user_token", "");
		token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&USER_TOKEN="
				+ user_token
				+ "&USERID=" + userid
				+ "&" + SplashActivity.key);
		RequestParams params = new RequestParams();
		params.put("client_type", "MMandroid");
		params.put("api_token", token);
		params.put("userid", userid);
		params.put("user_token", user_token);

		File dFile;
		try {

			// The cropped bitmap is written to a file and attached under the part name
			// "temp_photo.jpg".
			dFile = ImageUtils.saveMyBitmap("temp_photo.jpg", bitmap);
			params.put("temp_photo.jpg", dFile);

		} catch (Exception e) {

			// If saving fails, the bitmap is taken from the current slot's ImageView and saved
			// again.
			if (pic_tag == 1) {
				bitmap = ((BitmapDrawable) iv_pic.getDrawable()).getBitmap();
			}

			if (pic_tag == 2) {
				bitmap = ((BitmapDrawable) iv_pic2.getDrawable()).getBitmap();
			}

			if (pic_tag == 3) {
				bitmap = ((BitmapDrawable) iv_pic3.getDrawable()).getBitmap();
			}

			dFile = ImageUtils.saveMyBitmap("temp_photo.jpg", bitmap);
			try {
				params.put("temp_photo.jpg", dFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		// pic_tag is read when the response arrives, so it must not change between starting the
		// upload and its reply.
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

					if (pic_tag == 1) {
						// "oneimgurl" is the uploaded image's URL, later sent with the save
						// request.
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
	 * Shared with MyDatePicker: 0 selects the licence date and 1 the ID date.
	 */
	int timetag;

	/**
	 * A static fragment, so the system can re-create it; it reads and writes the date fields and
	 * text views of the activity it is attached to.
	 */
	public static class MyDatePicker extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// Today's date is stored on the activity so onDateSet can reject earlier picks.
			VipDataActivity a = (VipDataActivity) getActivity();
			a.nowyear = c.get(Calendar.YEAR);
			a.nowmonth = c.get(Calendar.MONTH);
			a.nowday = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, a.nowyear, a.nowmonth,
					a.nowday);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			VipDataActivity a = (VipDataActivity) getActivity();
			// DatePicker months are zero-based, so March arrives as 2 and is shown as 3.
			int m = month + 1;
			if (a.timetag == 0) {
				// Earlier dates are rejected by comparing year, then month, then day; today is
				// accepted, and a rejected pick leaves the fields unchanged.
				if (year < a.nowyear) {
					a.showMsg("不能小于当前时间");
				} else if (year == a.nowyear && month < a.nowmonth) {
					a.showMsg("不能小于当前时间");
				} else if (year == a.nowyear && month == a.nowmonth && day < a.nowday) {
					a.showMsg("不能小于当前时间");
				} else {
					// startyear, satrtmonth and satrtday are updated only for the licence date.
					a.startyear = year;

					a.satrtmonth = month;
					a.satrtday = day;

					a.tv_licensetime.setText(year + "/" + m + "/" + day);
					a.businessEtime = year + "/" + m + "/" + day;
				}

			} else if (a.timetag == 1) {
				if (year < a.nowyear) {
					a.showMsg("不能小于当前时间");
				} else if (year == a.nowyear && month < a.nowmonth) {
					a.showMsg("不能小于当前时间");
				} else if (year == a.nowyear && month == a.nowmonth && day < a.nowday) {
					a.showMsg("不能小于当前时间");
				} else {
					a.tv_idtime.setText(year + "/" + m + "/" + day);
					a.cardEtime=year+"/"+m+"/"+day;
				}

			}

		}
	}

	/**
	 * Written by MyDatePicker; nowyear/nowmonth/nowday hold today's date with a zero-based month.
	 */
	int startyear = 0, satrtmonth = 0, satrtday = 0;
	int nowyear, nowmonth, nowday;

	/**
	 * 0 until a photo slot is chosen, which leaves the crop and upload results unassigned to any
	 * slot.
	 */
	int pic_tag = 0;
	
	/**
	 * On success it opens NewShopActivity but, unlike the cancel path, does not finish this screen
	 * or show progress.
	 */
	GartelorJsonHttpResponseHandler saveHandler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject json) {
			Log.i("linky", json.toString());

			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				Intent mIntent = new Intent();
				mIntent.setClass(VipDataActivity.this,
						NewShopActivity.class);
				mIntent.putExtra("new_type", "new");
				startActivity(mIntent);
			}
		}

	};
}
