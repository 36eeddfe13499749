/*
 * Scans a coupon QR code with the old Camera API and hands the result to ResultActivity. The
 * camera is opened in onResume and released in onPause, onDestroy or after a successful decode.
 * The preview starts from whichever of onResume and surfaceCreated runs second, which is decided
 * through hasSurface and a non-null camera. Each frame is decoded whole, and a decoded text is
 * split into coupon number and password and passed on with the shop id and channel before this
 * screen finishes.
 */
package com.gartelor.qilongshopbg.erweima;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.activity.ResultActivity;
import com.gartelor.qilongshopbg.activity.TitleActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描券的二维码。The camera opens in onResume and each NV21 preview frame is decoded in the
 * preview callback (on the main thread); the preview itself starts once the surface exists.
 */
public class MipcaActivityCapture extends TitleActivity implements Camera.PreviewCallback,
		SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether it can
	 * start the preview itself or must wait for the surface.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTitle("扫一扫");
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Turns only the on-screen preview a quarter turn for portrait; the frames given to
		// onPreviewFrame keep the camera's own orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface)
			startPreview(surfaceView.getHolder());
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The luminance source covers the whole frame (left 0, top 0, full width and height, not
		// mirrored) and reads the first width*height bytes of the NV21 data, which are the Y
		// plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			return;// 这一帧没有二维码，等下一帧
		}
		// Clearing the callback and stopping the preview here means no later frame is decoded
		// again while the next screen opens.
		releaseCamera();
		// 二维码内容为 "券号,密码"，在第一个逗号处分开；没有逗号时整段是券号，密码为空
		int comma = text.indexOf(',');
		String shopid = getIntent().getStringExtra("shopid");
		Intent intent = new Intent(this, ResultActivity.class);
		// For "A123,pw,9" sn is "A123" and paw is "pw,9".
		intent.putExtra("sn", comma < 0 ? text : text.substring(0, comma));
		intent.putExtra("paw", comma < 0 ? "" : text.substring(comma + 1));
		intent.putExtra("shopid", shopid == null ? "" : shopid);
		intent.putExtra("channel", "erweima");
		startActivity(intent);
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}
