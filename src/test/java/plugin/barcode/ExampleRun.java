/*
 * Prints what happens instead of asserting it. The engine test feeds each configured code to
 * whatever scanner the main script left first in the overlay, and reports the overlay after every
 * step. The scan-screen test opens SmallCaptureActivity through SmallCaptureActivityTest.open and
 * shows codes until the screen finishes. In both tests a view's preview is started with
 * CameraStandIn.preview before show puts a frame in front of its camera.
 */
package plugin.barcode;

import static com.journeyapps.barcodescanner.camera.CameraStandIn.preview;
import static com.journeyapps.barcodescanner.camera.CameraStandIn.show;
import static com.journeyapps.barcodescanner.camera.CameraStandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ansca.corona.CoronaActivity;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The example, outside the plain test run (README): the engine stand-in runs a main script and each
 * code given as FORMAT:TEXT in -Dcodes is put in front of the camera, then the app is suspended,
 * resumed and exited; and the compact scan screen is opened as a caller opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	/**
	 * Each entry is split at its first colon only, so "QR_CODE:a:b" gives format QR_CODE and text
	 * a:b. A text cannot hold a comma, and the format must be the name of a BarcodeFormat
	 * constant.
	 */
	private static final String[] CODES = System.getProperty("codes", "QR_CODE:Hello").split(",");

	@Before
	public void setUp() {
		CameraStandIn.install();
	}

	@Test
	public void engine() throws Exception {
		// A relative path resolves against the working directory.
		String script = System.getProperty("main", "example/main.lua");
		ActivityController<CoronaActivity> engine = Robolectric.buildActivity(CoronaActivity.class,
				new Intent().putExtra(CoronaActivity.MAIN_SCRIPT, script)).setup();
		FrameLayout overlay = engine.get().getOverlayView();
		report("started " + script, overlay);
		for (String code : CODES) {
			// When the first child is not a scanner, the code is only reported, not shown.
			if (overlay.getChildAt(0) instanceof BarcodeView) {
				BarcodeView view = (BarcodeView) overlay.getChildAt(0);
				String[] formatAndText = code.split(":", 2);
				// A single scan whose listener calls show again leaves a new view whose preview
				// has not started yet.
				if (!view.isPreviewActive()) {
					preview(view);
				}
				show(view, formatAndText[0], formatAndText[1]);
				// Always runs all 50 steps, half a second of looper clock, so decoding and the Lua
				// listener can act before the report.
				waitFor(50, () -> false);
			}
			report("code " + code, overlay);
		}
		engine.pause();
		report("suspended", overlay);
		engine.resume();
		if (overlay.getChildAt(0) instanceof BarcodeView) {
			// preview throws an AssertionError if the camera has not restarted within 500 steps.
			preview((BarcodeView) overlay.getChildAt(0));
		}
		report("resumed", overlay);
		engine.pause().stop().destroy();
		report("exited", overlay);
	}

	/**
	 * Writes one line per step, e.g. "[suspended] overlay: BarcodeView x=60 y=140 width=200
	 * height=200, camera not previewing". The sizes are layout parameters, not measured sizes.
	 */
	private static void report(String step, FrameLayout overlay) {
		StringBuilder line = new StringBuilder("[" + step + "] overlay:");
		for (int i = 0; i < overlay.getChildCount(); i++) {
			View child = overlay.getChildAt(i);
			line.append(String.format(" %s x=%.0f y=%.0f width=%d height=%d", child.getClass().getSimpleName(),
					child.getX(), child.getY(), child.getLayoutParams().width, child.getLayoutParams().height));
			if (child instanceof BarcodeView) {
				line.append(((BarcodeView) child).isPreviewActive() ? ", camera previewing" : ", camera not previewing");
			}
		}
		System.out.println(overlay.getChildCount() == 0 ? line + " empty" : line);
	}

	@Test
	public void compactScanScreen() throws Exception {
		SmallCaptureActivity.bitmapBackground = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		SmallCaptureActivity screen = SmallCaptureActivityTest.open();
		ImageView image = screen.findViewById(R.id.imageView2);
		boolean background = image.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getBackground()).getBitmap() == SmallCaptureActivity.bitmapBackground;
		System.out.println("[scan screen] imageView2 has the background bitmap: " + background);
		BarcodeView view = ((DecoratedBarcodeView) screen.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
		preview(view);
		for (String code : CODES) {
			String[] formatAndText = code.split(":", 2);
			show(view, formatAndText[0], formatAndText[1]);
			// Stops at the first code that finishes the screen, giving each code up to 100 steps.
			if (waitFor(100, screen::isFinishing)) {
				break;
			}
		}
		// Stays null when no code finished the screen, and the text and format then print as null.
		Intent result = shadowOf(screen).getResultIntent();
		System.out.println("[scan screen] result code " + shadowOf(screen).getResultCode() + ", text "
				+ (result == null ? null : result.getStringExtra(Intents.Scan.RESULT)) + ", format "
				+ (result == null ? null : result.getStringExtra(Intents.Scan.RESULT_FORMAT)));
	}
}
