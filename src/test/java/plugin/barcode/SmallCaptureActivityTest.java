/*
 * Checks SmallCaptureActivity as a caller uses it. open builds the screen from a scan intent and
 * sets it up, and the test checks the effect of the static bitmapBackground and the result of one
 * scan. ExampleRun reuses open.
 */
package plugin.barcode;

import static com.journeyapps.barcodescanner.camera.CameraStandIn.preview;
import static com.journeyapps.barcodescanner.camera.CameraStandIn.show;
import static com.journeyapps.barcodescanner.camera.CameraStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallCaptureActivityTest {
	/** Opens the screen with the intent that IntentIntegrator.setCaptureActivity makes for a caller. */
	static SmallCaptureActivity open() {
		// An explicit intent to SmallCaptureActivity with the scan action. setup takes the screen
		// through create, start and resume.
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), SmallCaptureActivity.class).setAction(Intents.Scan.ACTION);
		return Robolectric.buildActivity(SmallCaptureActivity.class, scan).setup().get();
	}

	@Test
	public void showsTheBackgroundAndReturnsTheScannedText() throws Exception {
		// Comes before either open, so both screens find a back camera and the camera permission.
		CameraStandIn.install();
		// bitmapBackground is static, so it is reset first; while it is null, the image has no
		// background.
		SmallCaptureActivity.bitmapBackground = null;
		assertNull(open().findViewById(R.id.imageView2).getBackground());

		SmallCaptureActivity.bitmapBackground = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		SmallCaptureActivity screen = open();
		ImageView image = screen.findViewById(R.id.imageView2);
		// The same bitmap object, not a copy, backs the image.
		assertSame(SmallCaptureActivity.bitmapBackground, ((BitmapDrawable) image.getBackground()).getBitmap());

		BarcodeView view = ((DecoratedBarcodeView) screen.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
		preview(view);
		show(view, "QR_CODE", "Hello");
		// A decoded code finishes the screen with RESULT_OK, and the result carries the text and
		// format as extras.
		assertTrue(waitFor(500, screen::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("Hello", result.getStringExtra(Intents.Scan.RESULT));
		assertEquals("QR_CODE", result.getStringExtra(Intents.Scan.RESULT_FORMAT));
	}
}
