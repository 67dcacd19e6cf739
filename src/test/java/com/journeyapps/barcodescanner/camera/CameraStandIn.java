// Test helper: stands in for the device's camera under Robolectric, where ShadowCamera is the camera.
// It lives in zxing-android-embedded's camera package to reach the scanner's open camera and thread.
package com.journeyapps.barcodescanner.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.CameraPreview;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

public final class CameraStandIn {
	private CameraStandIn() {
	}

	/** Registers a back camera, grants the camera permission and lets a scan's beep play. */
	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/**
	 * Tells the scanner of its preview surface each time the surface is laid out at a new size, as
	 * Android does, until the preview runs; then waits until the camera has taken the decoder's first
	 * frame request, which goes through the main thread.
	 */
	public static void preview(final CameraPreview view) throws InterruptedException {
		final View surface = view.getChildAt(0);
		final Point told = new Point();
		boolean started = waitFor(500, () -> {
			int width = surface.getWidth();
			int height = surface.getHeight();
			if (width > 0 && (width != told.x || height != told.y)) {
				if (surface instanceof SurfaceView) {
					shadowOf((SurfaceView) surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, width, height);
				} else {
					TextureView texture = (TextureView) surface;
					if (told.x == 0) {
						texture.setSurfaceTexture(new SurfaceTexture(0));
						texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), width, height);
					} else {
						texture.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture.getSurfaceTexture(), width, height);
					}
				}
				told.set(width, height);
			}
			return view.isPreviewActive();
		});
		if (!started) {
			throw new AssertionError("the camera preview did not start");
		}
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch requested = new CountDownLatch(1);
		CameraThread.getInstance().enqueue(requested::countDown);
		requested.await();
	}

	/**
	 * Puts a code in front of the camera: the text, encoded in the format by zxing core's writer, in the
	 * middle of an NV21 preview frame of the preview size, handed to the camera's preview callback.
	 */
	public static void show(CameraPreview view, String format, String text) throws WriterException {
		Camera camera = view.getCameraInstance().getCameraManager().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.valueOf(format), width / 2, height / 2);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(height / 4 + y) * width + width / 4 + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * Runs the main looper's due work, letting the camera and decoder threads work, until the condition
	 * holds or the steps, each 10 ms on the clock and 10 ms of real time, run out.
	 */
	public static boolean waitFor(int steps, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}
}
