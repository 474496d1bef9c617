/*
 * Shows a full-screen camera preview and decodes each frame until one holds a code, then finishes
 * with its text. The camera is held from onResume to onPause. The preview starts from whichever of
 * onResume and surfaceCreated finds both camera and surface ready. The result intent always echoes
 * the caller's requestId; it is preset as cancelled and replaced with RESULT_OK and the text after
 * a successful decode.
 */
package com.jalrevel.app.android.html5container.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class QRCodeScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final String LOG_TAG = QRCodeScanActivity.class.getSimpleName();

	private final MultiFormatReader reader = new MultiFormatReader();
	private SurfaceView surfaceView;
	private Camera camera;
	private Camera.Size previewSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
		// Preset so that leaving by back still answers the caller; JSBridgeTest expects the page
		// to get null in that case.
		setResult(RESULT_CANCELED, resultIntent());
	}

	private Intent resultIntent() {
		// Gives -1 when the launching intent carries no requestId.
		return new Intent().putExtra("requestId", getIntent().getLongExtra("requestId", -1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Read once here and used to interpret the layout of every frame buffer in onPreviewFrame.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		startPreview(surfaceView.getHolder());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback before release keeps frames from reaching a released camera,
			// and nulling camera makes a later startPreview return early.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(LOG_TAG, "camera preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the Y plane is read, the first width*height bytes; for example, a 640 by 480
		// preview reads 307200 bytes as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Stops further frames, so no later frame can set the result again.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, resultIntent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame, wait for the next one
		} finally {
			// Runs after hits and misses alike, so the shared reader starts each frame clean.
			reader.reset();
		}
	}
}
