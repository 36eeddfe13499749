package com.gartelor.qilongshopbg.listitem;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.qilonglibs.injector.LayoutInjector;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONObjectListViewItem;

/**
 * 我的优惠券列表条目
 * 
 */
@LayoutInjector(id = R.layout.quan_detail_item)
public class QuanDetailListItem extends JSONObjectListViewItem {
	/**
	 * Display-only row: no click handling is attached.
	 */
	@ViewInjector(id = R.id.tv_status)
	public TextView tv_status;
	@ViewInjector(id = R.id.tv_no)
	public TextView tv_no;

	@Override
	public void setViews(JSONObject ticket) {
		try {
			tv_no.setText(ticket.getString("sn"));
			// Status codes 1 to 6 map to unused, in use, locked, used, destroyed and refunded;
			// other values leave the previous text. The layout's colour is set back first, as only
			// used coupons turn red.
			tv_status.setTextColor(context.getResources().getColor(R.color.gray7));
			switch (ticket.getIntValue("status")) {
			case 1:
				tv_status.setText("未使用");
				break;
			case 2:
				tv_status.setText("使用中");
				break;
			case 3:
				tv_status.setText("已锁定");
				break;
			case 4:
				tv_status.setText("已使用");
				tv_status.setTextColor(context.getResources().getColor(
						R.color.red));
				break;
			case 5:
				tv_status.setText("已销毁");
				break;
			case 6:
				tv_status.setText("已退款");
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

	}
}
