/*
 * Shows two paged shop lists, one per tab, and fetches each page from the server through a single
 * shared response handler. Tapping a tab sets the status and key filters and the tag flag, and tag
 * tells the handler which list gets the result. loadData signs each request with an MD5 digest of
 * all its parameters and sends it. The management tab adds a search button that opens a
 * full-screen popup where a status and a shop name are picked. Its OK button stores the name in
 * key and reloads the management list.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.listitem.GuanliShopListItem;
import com.gartelor.qilongshopbg.listitem.ShopListItem;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;
import com.gartelor.qilongshopbg.utils.ReflashPagerListView;

/**
 * 功能 ：店铺管理
 */

public class ShopManageActivity extends BaseActivity implements ReflashPagerListView.ReflashPagerListener,View.OnClickListener{
    /**
     * Used by showPopupWindow to inflate its layout. It is assigned in onCreate.
     */
    private Context context;

    @ViewInjector(id=R.id.title_txt)
    private TextView head_title;
    @ViewInjector(click=true,id=R.id.lay_back)
    private LinearLayout lay_back;
    @ViewInjector(click=true,id=R.id.lay_yunying)
    private LinearLayout lay_yunying;
    @ViewInjector(click=true,id=R.id.lay_guanli)
    private LinearLayout lay_guanli;
    @ViewInjector(id=R.id.lv_guanli)
    private ReflashPagerListView lv_guanli;
    @ViewInjector(id=R.id.lv_yunying)
    private ReflashPagerListView lv_yunying;
    @ViewInjector(id=R.id.tv_yunying)
    private TextView tv_yunying;
    @ViewInjector(id=R.id.tv_guanli)
    private TextView tv_guanli;
    @ViewInjector(id=R.id.left_orange)
    private View left_orange;
    @ViewInjector(id=R.id.right_orange)
    private View right_orange;
    @ViewInjector(click=true,id=R.id.btn_search)
    private Button btn_search;
    /**
     * Anchor for the popup, which drops down below the title bar.
     */
    @ViewInjector(id=R.id.lay_title)
    private LinearLayout lay_title;

    /**
     * Backs the operating list lv_yunying with rows built by ShopListItem; adapter2 does the same
     * for lv_guanli with GuanliShopListItem.
     */
    private JSONArrayAdapter adapter;
    private JSONArrayAdapter adapter2;
    private String token;
    /**
     * Last response received; loadData clears it so onFinish can tell a request that got a
     * response from one that got none.
     */
    private JSONObject info;
    /**
     * Chooses which list receives the handler's page: true for lv_guanli, false for lv_yunying.
     * The handler reads it when the response arrives, so it must be set before the request goes
     * out.
     */
    boolean tag=false;
    /**
     * Shop-name filter and status filter sent with every request. Being static, they outlive the
     * activity, which is why onCreate sets them back to "" and 2.
     */
    private static String key = "";
    private static int status = 2;
    /**
     * Replaced each time showPopupWindow runs; the OK button dismisses whichever one is current.
     */
    PopupWindow popupWindow;

    /**
     * Shared by both lists; each response goes to the one list that tag points at when the
     * response arrives.
     */
    private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            info = response;
            // Only code 100 carries a page. Any other code shows the server message and posts an
            // empty page, so the list still leaves its loading state.
            if (response.getIntValue("code") != 100) {
                showMsg(response.getString("msg"));
                GartelorPage page = new GartelorPage(null, "15", "1", "", "0");
                if(tag){
                    lv_guanli.postBack(page);
                }else {
                    lv_yunying.postBack(page);
                }
            } else {
                try {
                    JSONObject data = response.getJSONObject("data");
                    GartelorPage page = new GartelorPage(data, "limit", "page", "list", "total");
                    if(tag){
                        lv_guanli.postBack(page);
                    }else {
                        lv_yunying.postBack(page);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onFinish() {
            // info is still null only when onSuccess never ran for this request, so a request that
            // got no response still posts a page to the active list and shows a no-data message.
            if (info == null) {
                showMsg("暂无数据");
                GartelorPage page = new GartelorPage(info, "15", "1", "", "0");
                if(tag){
                    lv_guanli.postBack(page);
                }else {
                    lv_yunying.postBack(page);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setNetworkErrorView(findViewById(R.id.network_error));
        head_title.setText("店铺管理");
        // Must be set before loadData(1) below, which reads preferences through it.
        context = this;
        key = "";
        status = 2;
        // Both lists report refresh, reload and paging to this activity, so one loadData serves
        // both; the first load uses status 2 and tag false, filling the operating list.
        adapter = new JSONArrayAdapter(this, ShopListItem.class);
        lv_yunying.setAdapter(adapter);
        lv_yunying.setOnReflashPagerListener(this,this);
        adapter2 = new JSONArrayAdapter(this, GuanliShopListItem.class);
        lv_guanli.setAdapter(adapter2);
        lv_guanli.setOnReflashPagerListener(this,this);
        loadData(1);
    }

    private void loadData(int index) {
        info=null;
        SharedPreferences sp = context.getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
        // Missing preferences fall back to empty strings, which are hashed and sent as they are.
        String userid = sp.getString("userid", "");
        String user_token = sp.getString("user_token", "");
        // Parameters appear in alphabetical order and end with SplashActivity.key. For example,
        // key "", page 3 and status 2 hash
        // CLIENT_TYPE=MMandroid&KEY=&PAGE=3&PAGESIZE=15&STATUS=2&USER_TOKEN=<token>&USERID=<id>&<SplashActivity.key>.
        // The same values go to getshoplist, so a parameter changed here must change in both
        // places.
        token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&KEY=" + key + "&PAGE=" + index + "&PAGESIZE=15&STATUS=" + status + "&USER_TOKEN=" + user_token + "&USERID=" + userid + "&" + SplashActivity.key);
        HomeApi homeApi = new HomeApi();
        homeApi.getshoplist(token, status, key, index, userid, user_token, handler);
    }

    /**
     * Reload and refresh both restart at page 1; paging passes the list's requested page index
     * straight through.
     */
    @Override
    public void onReload() {
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onPageing(int pageIndex) {
        loadData(pageIndex);
    }

    @Override
    public void onClick(View v) {
        // Tab taps change the static filters and tag before reloading, since loadData and the
        // handler read them at request and response time.
        switch (v.getId()) {
            case R.id.lay_back:
                finish();
                break;
            case R.id.btn_search:
                showPopupWindow();
                break;
            case R.id.lay_yunying:
                // The operating tab always lists status 2 with no name filter and hides the search
                // button.
                key = "";
                btn_search.setVisibility(View.INVISIBLE);
                lv_yunying.setVisibility(View.VISIBLE);
                lv_guanli.setVisibility(View.GONE);
                status=2;
                tag = false;
                lv_yunying.fireReload();
                left_orange.setVisibility(View.VISIBLE);
                right_orange.setVisibility(View.INVISIBLE);
                tv_yunying.setTextColor(getResources().getColor(R.color.red));
                tv_guanli.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.lay_guanli:
                // et_shopname is assigned only once the popup has been shown; before that the read
                // throws and key falls back to "".
                try {
                    key = et_shopname.getText().toString();
                }catch (Exception e){
                    key ="";
                }
                // The management tab starts at status 0 whatever status was picked earlier in the
                // popup.
                status=0;
                tag = true;
                btn_search.setVisibility(View.VISIBLE);
                lv_yunying.setVisibility(View.GONE);
                lv_guanli.setVisibility(View.VISIBLE);
                loadData(1);
                lv_guanli.fireReload();
                left_orange.setVisibility(View.INVISIBLE);
                right_orange.setVisibility(View.VISIBLE);
                tv_yunying.setTextColor(getResources().getColor(R.color.black));
                tv_guanli.setTextColor(getResources().getColor(R.color.red));
                break;
        }
    }
    /**
     * Name field of the most recent popup; the management tab reads it to carry the typed name
     * over when the tab is tapped again.
     */
    EditText et_shopname;
    /**
     * Inflates a fresh filter layout on each call, wires its status choices, and shows it
     * full-screen below the title bar.
     */
    public void showPopupWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.shaixuan_item, null);
        Button btn_ok = (Button)contentView.findViewById(R.id.btn_ok);
        et_shopname = (EditText) contentView.findViewById(R.id.et_shopname);
        final LinearLayout lay_downstu = (LinearLayout) contentView.findViewById(R.id.lay_downstu);
        final LinearLayout lay_stulist = (LinearLayout) contentView.findViewById(R.id.lay_stulist);
        final TextView tv_stu = (TextView) contentView.findViewById(R.id.tv_stu);
        TextView tv_open = (TextView) contentView.findViewById(R.id.tv_open);
        TextView tv_coles = (TextView) contentView.findViewById(R.id.tv_coles);
        TextView tv_huishou = (TextView) contentView.findViewById(R.id.tv_huishou);
        TextView tv_daishen = (TextView) contentView.findViewById(R.id.tv_daishen);
        // Tapping the status row opens the choice list; each choice closes it, shows its label and
        // sets status, which only takes effect at the next load.
        lay_downstu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_stulist.setVisibility(View.VISIBLE);
            }
        });
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_stulist.setVisibility(View.GONE);
                tv_stu.setText("正常营业");
                // The four labels set status 2, 1, 3 and 4; 0 is set only by the management tab.
                status = 2;
            }
        });
        tv_coles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_stulist.setVisibility(View.GONE);
                tv_stu.setText("已关闭");
                status = 1;
            }
        });
        tv_huishou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_stulist.setVisibility(View.GONE);
                tv_stu.setText("已回收");
                status = 3;
            }
        });
        tv_daishen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_stulist.setVisibility(View.GONE);
                tv_stu.setText("待审核");
                status = 4;
            }
        });
        lay_downstu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_stulist.setVisibility(View.VISIBLE);
            }
        });
        // Only while the popup is showing: dismiss it, take the typed name as key, and reload the
        // management list with the chosen status.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    key = et_shopname.getText().toString();
                    lv_guanli.fireReload();
                }
            }
        });
        // Full-screen and focusable, so the name field can take keyboard input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        // Touches outside do not dismiss it, and the interceptor returns false so every touch goes
        // on to the popup's own views.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(lay_title);
    }
}
