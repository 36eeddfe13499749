/*
 * Binds to a device service, found by its action name, each time the screen resumes. The service
 * manager it gets back is handed to the subclass through onDeviceConnected, and the binding is
 * released in onDestroy.
 */
package com.gartelor.qilongshopbg.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.util.Debug;

public abstract  class  TitlePrintActivity extends  TitleActivity{
	
	public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";

	public static final int SHOW_MSG = 0;
	
	//记录输出语句的行数
	private int showLineNum = 0;
	

	public LinearLayout rightButArea = null;
	

	
	//建立连接和断开连接的方法
	private ServiceConnection conn = new ServiceConnection() {
			
    	//建立连接
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        	Debug.d("aidlService服务连接成功");
        	// Only a non-null binder is converted, so onDeviceConnected never receives a manager
        	// built from null.
        	if (serviceBinder != null) {
        		AidlDeviceService serviceManager = AidlDeviceService.Stub.asInterface(serviceBinder);
        		onDeviceConnected(serviceManager);
        	}
        	
        }
        //断开连接
        public void onServiceDisconnected(ComponentName name) {
        	Debug.d("AidlService服务断开了");
        	
        }
    };
    
    /**
	 * 连接服务，获取服务的管理权
	 */
    
	public void bindService() {
		// The intent is built from the action alone. The returned flag only tells whether the bind
		// request was accepted; the manager itself arrives later in onServiceConnected.
		Intent service = new Intent();
		service.setAction(LKL_SERVICE_ACTION);
		boolean flag = bindService(service, conn, Service.BIND_AUTO_CREATE);
		//绑定服务成功
    	if (flag) {
    		Debug.d("服务绑定成功");
    	} else {
    		Debug.d("服务绑定失败");
    	}
	}
	

	/**
	 * 当服务连接成功后，服务使用者会在该方法下收到相应的服务管理者，使用服务管理者可以获取不同的服务提供者
	 * @param serviceManager 
	 */
	public abstract void onDeviceConnected(AidlDeviceService serviceManager);
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Binding happens here rather than in onCreate, so each return to the foreground sends a
		// new bind request.
		bindService();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(conn);
	}


}
