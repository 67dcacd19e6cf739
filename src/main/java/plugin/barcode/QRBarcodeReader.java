/*
 * Puts an embedded ZXing BarcodeView into a given FrameLayout, centred on a point and sized in
 * pixels, and passes each decoded barcode to a LuaLoader.OnFoundCallback. show builds the view,
 * sizes and places it, and resumes the camera. hide pauses the camera and removes the view. A
 * non-null barcodeView marks a scanner on screen, and start, stop, hide and setPosition return
 * early without it. The methods change views, so callers run them on the UI thread, as LuaLoader
 * does.
 */
package plugin.barcode;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.List;

public class QRBarcodeReader{
	private static final String TAG = "QRREADER";
	private int mWidth;
	private int mHeight;

	/**
	 * Read when the view is built, to pick continuous or single decoding, and again on each result
	 * to decide whether to hide.
	 */
	public Boolean continuousScanning = false;
	/**
	 * beepManager is created in setupScanner only when this is true.
	 */
	public Boolean useBeepAndVibrate = false;
	public BeepManager beepManager;



	private FrameLayout mParentLayout;

	private BarcodeView barcodeView;

	private Activity mActivity;
	/**
	 * An empty list leaves the library's default decoder factory in place.
	 */
	private List<BarcodeFormat> allowedFormats = new ArrayList<BarcodeFormat>();


	private LuaLoader.OnFoundCallback mCallback;

    private String lastText;
	
	/**
	 * In single-scan mode hide runs before the callback, so the view is already gone when the
	 * listener receives the result.
	 */
	private BarcodeCallback barcodeCallback = new BarcodeCallback() {
	        @Override
	        public void barcodeResult(BarcodeResult result) {
	            lastText = result.getText();

	            Log.d("QR Result",lastText);
				if (useBeepAndVibrate)
					beepManager.playBeepSoundAndVibrate();
				if (!continuousScanning) {
					hide();
				}
	            if (mCallback!=null){
		        	Log.d("QR","GOING TO CALL onFound");
		    		mCallback.onFound(lastText,result.getBarcodeFormat().toString());
		    	}
	        }

	        @Override
	        public void possibleResultPoints(List<ResultPoint> resultPoints) {
	        }
	    };
	
	/**
	 * Only stores its collaborators; the view is built later, by show.
	 */
	QRBarcodeReader (Activity activity,FrameLayout parentLayout,LuaLoader.OnFoundCallback callback){
		mActivity = activity;
		mParentLayout = parentLayout;
		mCallback = callback;
	}
	
	private boolean hasFlash() {
		return mActivity.getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	/**
	 * Builds a fresh view and adds it to the parent, then chooses the decode mode from
	 * continuousScanning and the format restriction from allowedFormats.
	 */
	public void setupScanner() {
		RBUtils.print("on setupScanner");

		if (this.barcodeView != null) {
			Log.d("QR","Barcode already on screen");
		}

		this.barcodeView = new BarcodeView(mActivity);
		this.mParentLayout.addView(this.barcodeView);

		if (continuousScanning)
			this.barcodeView.decodeContinuous(barcodeCallback);
		else
			this.barcodeView.decodeSingle(barcodeCallback);

		if (useBeepAndVibrate)
			beepManager = new BeepManager(mActivity);





	    // Restricts decoding to the listed formats.
	    if (allowedFormats.size()>0) {
			DefaultDecoderFactory defaultDecoderFactory = new DefaultDecoderFactory(allowedFormats);
			this.barcodeView.setDecoderFactory(defaultDecoderFactory);
		}

	}

	/**
	 * Replaces the list. Names must match BarcodeFormat constants exactly: "QR_CODE" is added,
	 * while "qr" makes valueOf throw and is skipped with a log line. The change applies at the
	 * next setupScanner.
	 */
	public void setAllowedFormats (List<String> listAllowedFormats) {

		allowedFormats = new ArrayList<BarcodeFormat>();
		if (listAllowedFormats.size()>0) {
			for (String allowedFormat : listAllowedFormats) {
				try {
					RBUtils.print("going to add:" + allowedFormat);
					allowedFormats.add(BarcodeFormat.valueOf(allowedFormat));
				} catch (Exception e) {
					RBUtils.print("specified allowed format '" + allowedFormat + "' not valid");
				}
			}
		}

	}

	/**
	 * setupScanner must come first, because setSize uses the view's layout parameters without a
	 * null check.
	 */
	public void show(int xCenter, int yCenter, int width, int height) {
		setupScanner();
		setPositionAndSize(xCenter,yCenter,width,height);
		start();
	}

	public void hide(){
		if (this.barcodeView == null) {
			RBUtils.print("No scanner on screen. Have you already called show()?");
			return;
		}
		// The camera is paused before the view is detached from the parent.
		stop();
		mParentLayout.removeView(this.barcodeView);
		this.barcodeView = null;
	}
	public void setPositionAndSize(int xCenter, int yCenter, int width, int height) {
		setSize(width, height);
		setPosition(xCenter,yCenter);
	}
	/**
	 * The point is the centre. With a centre of (300, 400) and a size of 200 by 100, the view's
	 * left edge is 200 and its top is 350. Integer division rounds half an odd size down.
	 */
	public void setPosition(int xCenter, int yCenter) {
		RBUtils.print("on setPosition - (" + Float.toString(xCenter) + ", " + Float.toString(yCenter) + ")");
		if (this.barcodeView == null) {
			RBUtils.print("No scanner on screen. Have you already called show()?");
			return;
		}

		RBUtils.print("xCenter=" + xCenter);
		RBUtils.print("mWidth="+mWidth);

		// Re-applies the stored size so the offsets below match the view's layout size.
		setSize(mWidth, mHeight);//FORCE RESETTING SCANNER SIZE


		this.barcodeView.setX(xCenter-mWidth/2);
		this.barcodeView.setY(yCenter-mHeight/2);


	}
	/**
	 * Needs a view that has been added to the parent, whose layout parameters are then not null.
	 * The stored size is what setPosition uses to centre the view.
	 */
	public void setSize(int width, int height) {
		RBUtils.print("on setSize - (" + Integer.toString(width) + ", " + Integer.toString(height) + ")");

		mWidth = width;
		mHeight = height;

		ViewGroup.LayoutParams layoutParams = this.barcodeView.getLayoutParams();
		layoutParams.width = mWidth;
		layoutParams.height = mHeight;

		this.barcodeView.setLayoutParams(layoutParams);
		this.barcodeView.invalidate();

	}

	public void start() {
		RBUtils.print("on start");
		if (this.barcodeView == null) {
			RBUtils.print("No scanner on screen. Have you already called show()?");
			return;
		}
		// resume starts the camera preview and decoding; pause below stops both.
		this.barcodeView.resume();
	}

	public void stop(){
		RBUtils.print("on stop");
		if (this.barcodeView == null) {
			RBUtils.print("No scanner on screen. Have you already called show()?");
			return;
		}
		this.barcodeView.pause();
	}
	
	
	
}
