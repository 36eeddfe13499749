/*
 * Base for the app's fragments. It shows short toasts and keeps one progress popup that is created
 * on first use and reused. On create it registers the host activity with GartelorApplication, and
 * on destroy it passes that activity to finishActivity.
 */
package com.gartelor.qilongshopbg.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gartelor.qilongshopbg.qilonglibs.core.GartelorApplication;
import com.gartelor.qilongshopbg.widget.PopProgressBar;

public class BaseFragment extends Fragment{
    
    private PopProgressBar progress;
    protected void showMsg(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    
    public void showProgress(Activity context){
        showProgress(context, "");
    }
    
    protected void showProgress(Activity context,String msg){
        // The popup is bound to getActivity() at first use and reused afterwards; hideProgress
        // does nothing if the popup was never shown.
        if(progress == null){
            progress = new PopProgressBar(getActivity());
        }
        progress.setMessage(msg);
        progress.show();
    }
    
    public void hideProgress(){
        if(progress != null)
            progress.hide();
    }
    
    @Override
    public void onCreate(Bundle saveInstanceState) {
        GartelorApplication.getInstance().addActivity(getActivity());
        super.onCreate(saveInstanceState);
    }
    
    @Override
    public void onDestroy() {
        GartelorApplication.getInstance().finishActivity(getActivity());
        super.onDestroy();
    }
}
