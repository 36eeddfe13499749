/*
 * Binds one cooperation offer to a row with its image, title, application status, button text and
 * application end date. The status comes from the nested join object when one exists. Only the
 * button is clickable, and it opens HezuoShenqingActivity with the offer's id passed as couponid.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.HezuoShenqingActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;
import com.gartelor.qilongshopbg.utils.ImageRender;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 合作申请列表条目
 * 
 */
@LayoutInjector(id = R.layout.item_hezuo)
public class HezuoListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_img)
	private ImageView img;
	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInjector(id = R.id.tv_stu)
	private TextView tv_stu;
	@ViewInjector(id = R.id.btn_ok)
	private Button btn_ok;
	private String couponid;
	private DateFormat df = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	public void setViews(JSONObject info) {
		try {
			this.couponid = info.getString("id");
			ImageRender.newrenderMain(info.getString("imgurl"), img);
			tv_title.setText(info.getString("title"));
			// Raw join text shorter than 3 characters, such as "" or "[]", means no application
			// yet. A missing join makes getString return null, the length call throws, and the
			// rest of the bind, end date included, is skipped.
			if (info.getString("join").length()<3) {
				tv_stu.setText("未申请");
				btn_ok.setText("申请合作");
				tv_stu.setTextColor(context.getResources().getColor(
						R.color.black));
			}else{
				final JSONObject join = info.getJSONObject("join");
				// Codes 1 to 3 set the text, button and colour. Code 4 sets the text and button
				// but keeps the view's current colour. Any other code only sets the colour to
				// black.
				switch (join.getIntValue("status")) {
				case 1:
					tv_stu.setText("审核中");
					btn_ok.setText("查看");
					tv_stu.setTextColor(context.getResources().getColor(
							R.color.skyblue));
					break;
				case 2:
					tv_stu.setText("审核通过");
					btn_ok.setText("查看");
					tv_stu.setTextColor(context.getResources().getColor(
							R.color.green));
					break;
				case 3:
					tv_stu.setText("审核不通过");
					btn_ok.setText("查看");
					tv_stu.setTextColor(context.getResources().getColor(
							R.color.red));
					break;
				case 4:
					tv_stu.setText("回收");
					btn_ok.setText("查看");
					break;
				default:
					tv_stu.setTextColor(context.getResources().getColor(
							R.color.black));
					break;
				}
			}
			// endtime is in seconds; times 1000 gives milliseconds, e.g. 86400 becomes 86400000,
			// and only the date part is shown.
			long t = info.getLongValue("endtime")*1000;
			tv_time.setText("申请截止时间："+df.format(new Date(t)));
		} catch (Exception e) {
		}
		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(context,
						HezuoShenqingActivity.class);
				mIntent.putExtra("couponid", couponid);
				context.startActivity(mIntent);
			}
		});

	}

}
