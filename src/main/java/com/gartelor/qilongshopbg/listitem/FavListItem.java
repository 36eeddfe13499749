package com.gartelor.qilongshopbg.listitem;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.DingdanDetailActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;
import com.gartelor.qilongshopbg.utils.ImageRender;

/**
 * 我的关注列表条目
 * 
 */
@LayoutInjector(id = R.layout.item_favlist)
public class FavListItem extends JSONObjectListViewItem {

	/**
	 * Order row nested inside FavOrderListItem's detail list.
	 */
	@ViewInjector(id = R.id.iv_pic)
	private ImageView img;
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id = R.id.tv_num)
	private TextView tv_num;
	private int orderid;

	@Override
	public void setViews(JSONObject info) {
		// Any missing or malformed field aborts the rest of this block silently; the click
		// listener below is still installed. The row is cleared first, so what is skipped shows
		// none of the previously bound order's values.
		this.orderid = 0;
		ImageRender.renderThumbNail(null, img);
		tv_name.setText("");
		tv_money.setText("");
		tv_num.setText("");
		try {
			// Read first so a later failure still leaves the right id; a missing key yields 0.
			this.orderid = info.getIntValue("orderid");
			ImageRender.renderThumbNail(info.getString("pic"), img);
			tv_name.setText(info.getString("subject"));
			tv_money.setText("￥" + info.getString("price"));
			tv_num.setText("X"+info.getString("num"));
		} catch (Exception e) {
		}
		
		// Set outside the try so every row opens its order detail even when the fields above
		// failed.
		this.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, DingdanDetailActivity.class);
				i.putExtra("orderid", orderid);
				context.startActivity(i);
			}
		});

	}

}
