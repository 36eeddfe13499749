/*
 * Fills one row of a wallet log from a JSON record. The record's type decides the sign shown on
 * the amount, and the row also shows the comment and a time converted from epoch seconds.
 */
package com.gartelor.qilongshopbg.listitem;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_user_wallect_item)
public class UserWallectListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.log_value)
	private TextView val;

	@ViewInjector(id = R.id.log_txt)
	private TextView note;

	@ViewInjector(id = R.id.log_time)
	private TextView log_time;

	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void setViews(JSONObject info) {

		int type = info.getIntValue("type");

		// Types 1 and 3 show a plus sign and types 2 and 4 a minus sign; amount "5.00" with type 2
		// shows "-5.00元". Other type values set no text here.
		switch (type) {
		case 1:
			val.setText("+" + info.getString("amount") + "元");
			break;
		case 2:
			val.setText("-" + info.getString("amount") + "元");
			break;
		case 3:
			val.setText("+" + info.getString("amount") + "元");
			break;
		case 4:
			val.setText("-" + info.getString("amount") + "元");
			break;
		}

		// The time field is in seconds; multiplying by 1000 gives the milliseconds Date expects.
		long t = info.getLongValue("time") * 1000;

		note.setText(info.getString("comment"));
		log_time.setText(df.format(new Date(t)));

	}
}
