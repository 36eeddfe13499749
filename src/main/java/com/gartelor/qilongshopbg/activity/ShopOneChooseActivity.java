/*
 * Lets the user pick one shop from the list returned by a ticket verification request, and hands
 * the choice back to the caller. onCreate reads shopid, sn and paw from the launching intent and
 * sends them, signed with an MD5 digest, through ticketverify. The handler turns data.shoplist
 * into Shoplist objects with Gson and fills the list. Tapping a row sets RESULT_OK with shopname
 * and nowshopid extras and finishes. When no code-100 response arrives, onFinish shows a message
 * and closes the activity.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.utils.NewListView;

import java.util.List;

public class ShopOneChooseActivity extends TitleActivity {
    @ViewInjector(id = R.id.lv_shoplist)
    private NewListView lv_shoplist;
    private Context context;
    private String token;
    SharedPreferences.Editor editor;
    ShopAdapter adapter;
    private List<Shoplist> shoplist;
    boolean all = true;
    /**
     * Set only by a code-100 response; onFinish treats null as failure and finishes the activity.
     */
    JSONObject mObject = null;
    String shopid;
    String sn;
    String paw;
    GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject data) {
            Log.i("linky", data.toString());
            if (data.getIntValue("code") != 100) {
                showMsg(data.getString("msg"));
            } else {
                try {
                    mObject = data;
                    JSONObject datas = data.getJSONObject("data");
                    JSONArray jsonArray = datas.getJSONArray("shoplist");
                    // A missing shoplist hides the list but keeps the activity open, since mObject
                    // is already set.
                    if (jsonArray == null) {
                        lv_shoplist.setVisibility(View.GONE);
                    } else {
                        lv_shoplist.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        // Gson fills each Shoplist by matching the JSON keys subject and shopid to
                        // its fields.
                        shoplist = gson.fromJson(jsonArray.toString(), new TypeToken<List<Shoplist>>() {
                        }.getType());
                        adapter = new ShopAdapter(shoplist, context);
                        lv_shoplist.setAdapter(adapter);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onStart() {
            showProgress();
        }

        @Override
        public void onFinish() {
            hideProgress();
            // Runs after success or failure; a request that ended without a code-100 response
            // leaves mObject null and closes the screen.
            if (mObject == null) {
                showMsg("暂无数据");
                finish();
            }
        }

    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        initTitle("选择店铺");
        context = this;
        // Failures while reading the intent or starting the request show a message and close the
        // activity.
        try {
            editor = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE).edit();
            Intent intent = getIntent();
            shopid = intent.getStringExtra("shopid");
            sn = intent.getStringExtra("sn");
            paw = intent.getStringExtra("paw");
            loadData(1);
        } catch (Exception e) {
            showMsg("获取数据失败");
            finish();
        }
    }


    String key = "";
    int status = 2;

    void loadData(int index) {
        SharedPreferences sp = getSharedPreferences("qilongshop_data", Context.MODE_PRIVATE);
        String userid = sp.getString("userid", "");
        String user_token = sp.getString("user_token", "");
        // Parameters are in alphabetical order and closed by SplashActivity.key; an extra absent
        // from the intent is null and joins the string as the text "null". The same values go to
        // ticketverify, so both must change together.
        token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid&PASSWD="+paw+"&SHOPID="+shopid+"&SN="+sn+"&USER_TOKEN=" + user_token + "&USERID=" + userid+ "&" + SplashActivity.key);
        HomeApi homeApi = new HomeApi();
        homeApi.ticketverify(token, shopid, sn,paw,userid, user_token,handler);
    }

    /**
     * Shows each shop's subject; tapping a row ends the activity with that shop as the result.
     */
    public class ShopAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Shoplist> mData;
        private TextView tv_name;
        private Context con;

        public ShopAdapter(List<Shoplist> list, Context context) {
            mData = list;
            mInflater = LayoutInflater.from(context);
            con = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible; the listener is set again on every call so a reused
            // row returns the shop now at its position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.c_shangquan_item, null);
            }
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            final Shoplist shop = mData.get(position);
            tv_name.setText(shop.getSubject());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("shopname", shop.getSubject());
                    intent.putExtra("nowshopid", shop.getShopid());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }

        public void addItem(Shoplist model) {
            mData.add(model);
        }

        /**
         * Replaces the backing list and redraws the rows from it.
         */
        public void reshData(List<Shoplist> listHi) {
            mData = listHi;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Target of Gson parsing; the field names must match the keys in each shoplist entry.
     */
    public class Shoplist {
        private String subject;
        private String shopid;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }
    }
}
