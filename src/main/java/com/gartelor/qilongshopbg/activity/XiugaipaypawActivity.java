/*
 * Lets a signed-in user set or change a payment password. The intent extra "ispay" picks the mode.
 * Three text watchers track the old, new and confirmation entries, and the OK button sends them
 * through HomeApi. Each watcher stores its text in a field and recomputes one flag, and the button
 * is enabled only while all three flags are true. In setup mode the old-password row is hidden and
 * its flag and value are preset, so only the two new entries gate the button. The response handler
 * closes the screen on code 100 and otherwise re-enables the button for another try.
 */
package com.gartelor.qilongshopbg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.HomeApi;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.injector.ViewInjector;
import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;

public class XiugaipaypawActivity extends TitleActivity {
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Only "1" selects change mode. Any other value falls into setup mode, and so does a
        // missing extra: getStringExtra then returns null, equals throws, and the catch repeats
        // the same setup steps.
        try{
            ispay = getIntent().getStringExtra("ispay");
            if(ispay.equals("1")){
                initTitle("修改支付密码");
            }else{
                initTitle("设置支付密码");
                is_oldpaw_set = true;
                oldpaw = "";
                lay_oldpaw.setVisibility(View.GONE);
            }
        } catch(Exception e){
            initTitle("设置支付密码");
            is_oldpaw_set = true;
            oldpaw = "";
            lay_oldpaw.setVisibility(View.GONE);
        }
        et_oldpaw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                oldpaw = s.toString();
                // An entry counts as set once it has at least six characters. For example, five
                // characters leave the flag false and the button disabled. The other two watchers
                // apply the same rule to their own entry.
                is_oldpaw_set = oldpaw.length() > 5;
                btn_ok.setEnabled(is_oldpaw_set && is_paw_set&&is_paw2_set);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_paw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                paw = s.toString();
                is_paw_set = paw.length() > 5;
                btn_ok.setEnabled(is_oldpaw_set && is_paw_set&&is_paw2_set);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_paw2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                paw2 = s.toString();
                is_paw2_set = paw2.length() > 5;
                btn_ok.setEnabled(is_oldpaw_set && is_paw_set&&is_paw2_set);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is an MD5 of the request values joined in a fixed order, followed by
                // SplashActivity.key. In setup mode the old password is an empty string. The same
                // strings are passed to setpaypasswd, so changing any field or its place in the
                // joined text changes the token.
                final SharedPreferences preferences = getSharedPreferences("qilongshop_data", MODE_PRIVATE);
                String userid = preferences.getString("userid", "");
                String user_token = preferences.getString("user_token", "");
                token = MD5Util.getMD5String("CLIENT_TYPE=MMandroid"+"&OLDPASSWD="+oldpaw+"&PASSWD="+paw+"&PASSWDCONFIRM="+paw2+"&USER_TOKEN=" + user_token + "&USERID=" + userid+ "&" + SplashActivity.key);
                HomeApi api = new HomeApi();
                api.setpaypasswd(token,oldpaw,paw,paw2, userid, user_token, send_handler);
            }
        });

    }
    /**
     * Latest text of each entry, written only by the watchers, except that oldpaw is set to empty
     * in setup mode.
     */
    String oldpaw;
    String paw;
    String paw2;
    @ViewInjector(id=R.id.et_oldpaw)
    EditText et_oldpaw;
    @ViewInjector(id=R.id.et_paw)
    EditText et_paw;
    @ViewInjector(id=R.id.et_paw2)
    EditText et_paw2;
    @ViewInjector(id=R.id.lay_oldpaw)
    LinearLayout lay_oldpaw;
    @ViewInjector(id=R.id.btn_ok)
    Button btn_ok;
    /**
     * Each flag is true when its entry has six or more characters; is_oldpaw_set is forced true in
     * setup mode.
     */
    boolean is_oldpaw_set;
    boolean is_paw_set;
    boolean is_paw2_set;
    String ispay;
    /**
     * Signature of the last submit, rebuilt on every click.
     */
    String token;
    private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // Disabling the button while a request is running keeps a second tap from sending it
            // again.
            btn_ok.setEnabled(false);
        }
        @Override
        public void onSuccess(JSONObject response) {
            Log.i("linky", response.toString());
            // Any code other than 100 counts as a rejection: the server's message is shown and the
            // button comes back, so the user can edit and resubmit.
            if (response.getIntValue("code") != 100) {
                showMsg(response.getString("msg"));
                btn_ok.setEnabled(true);
            } else {
                showMsg(response.getString("msg"));
                finish();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // On a transport failure the raw content is shown and the button is re-enabled, the
            // same as for a rejection.
            showMsg(content);
            btn_ok.setEnabled(true);
        }
    };
}
