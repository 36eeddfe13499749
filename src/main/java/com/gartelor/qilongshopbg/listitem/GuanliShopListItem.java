/*
 * Binds one shop to a management row with its logo, name, average-score rating and a status icon
 * picked from the status code. Tapping the row opens ShopCentreActivity with the shop id as a
 * string.
 */
package com.gartelor.qilongshopbg.listitem;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.ShopCentreActivity;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;
import com.gartelor.qilongshopbg.utils.ImageRender;

/**
 * 商户列表条目
 * 
 */
@LayoutInjector(id = R.layout.item_guanlishop)
public class GuanliShopListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_pic)
	private ImageView img;
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id = R.id.iv_stu)
	private ImageView iv_stu;
	@ViewInjector(id = R.id.shop_item_ratting)
	private RatingBar bar;
	/**
	 * Kept as the JSON string and read by the click listener at tap time, so a reused row opens
	 * the shop bound last.
	 */
	private String shopId;
	private int mid;

	@Override
	public void setViews(JSONObject info) {
		try {
			this.shopId = info.getString("shopid");
			this.mid = info.getIntValue("mid");
			ImageRender.renderThumbNail(info.getString("logo"), img);
			tv_name.setText(info.getString("subject"));
			// A missing score shows as 0.
			bar.setRating(info.getIntValue("avgscore"));
			// Only 1 and 2 have icons; other values clear the icon a reused row may still show.
			switch (info.getIntValue("status")) {
			case 1:
				iv_stu.setBackgroundResource(R.drawable.guanli_guanbi);
				break;
			case 2:
				iv_stu.setBackgroundResource(R.drawable.guanli_yingye);
				break;
			default:
				// Resource id 0 removes the background drawable.
				iv_stu.setBackgroundResource(0);
				break;
			}
		} catch (Exception e) {
		}
		// Installed after the try, so the row stays tappable even when binding stopped part-way.
		this.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(context,
						ShopCentreActivity.class);
				mIntent.putExtra("shopid", shopId);
				context.startActivity(mIntent);
			}
		});

	}

}
