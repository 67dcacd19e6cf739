/*
 * Lua plugin that puts a camera barcode scanner over a Corona app and reports each scan to a Lua
 * listener. When the library is required, invoke registers four functions, and show, hide and
 * setPosition forward to the methods here. show reads an options table, keeps the listener in the
 * Lua registry and builds a QRBarcodeReader, then configures and shows it on the UI thread. A scan
 * result goes from the reader's callback to the UI thread and then, through a runtime task, to the
 * Lua thread, where the listener is called. The qrBarcodeReader field is shared by the Lua thread,
 * the UI thread and those tasks, and the runtime lifecycle callbacks pause and resume it.
 */
package plugin.barcode;

import android.graphics.Point;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * Non-null while a scanner is shown. show refuses to make a second one, and it is cleared by
	 * hide or, after a single-scan result, by the result task.
	 */
	QRBarcodeReader qrBarcodeReader;
	/**
	 * Registry key of the listener from the latest show; hide reads it and releases it.
	 */
	private int mLuaFunctionReferenceKey;

	public LuaLoader()
	{
		// Registers for runtime lifecycle events so the camera can be paused and resumed with the
		// app.
		CoronaEnvironment.addRuntimeListener( this );
	}

	@Override
	public int invoke( LuaState luaState )
	{
		// require passes the library name as argument 1. register builds the library table from
		// these four functions and leaves it on the stack, which the return of 1 hands back to
		// Lua.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new showWrapper(),
				new hideWrapper(),
				new setPositionWrapper(),
				new setDebugModeOnWrapper()
		};
		String libName = luaState.toString( 1 );
		luaState.register( libName, luaFunctions );

		return 1;
	}

	@Override
	public void onLoaded( CoronaRuntime runtime )
	{
	}

	@Override
	public void onStarted( CoronaRuntime runtime )
	{
		// View calls are posted to the UI thread because Android views may only be touched there.
		// The null check means nothing happens before the first show.
		if (qrBarcodeReader!=null) {

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread( new Runnable() {
				public void run() {
					qrBarcodeReader.start();
				}
			});
		}
	}

	@Override
	public void onSuspended( CoronaRuntime runtime )
	{
		RBUtils.print("onSuspended");
		// Pauses the camera while the app is suspended; the reader's stop does nothing if its view
		// is already gone.
		if (qrBarcodeReader!=null) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread( new Runnable() {
				public void run() {
					qrBarcodeReader.stop();
				}
			});
		}
	}

	@Override
	public void onResumed( CoronaRuntime runtime )
	{
		RBUtils.print("onResumed");
		// Resumes the camera preview of a scanner that was shown before the suspend.
		if (qrBarcodeReader!=null) {
			RBUtils.print("qrBarcodeReader not NULL");
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread( new Runnable() {
				public void run() {
					RBUtils.print("qrBarcodeReader.start");
					qrBarcodeReader.start();
				}
			});
		}
	}

	@Override
	public void onExiting( CoronaRuntime runtime )
	{
		// Pauses the camera on exit; the view itself is not removed here.
		if (qrBarcodeReader!=null) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread( new Runnable() {
				public void run() {
					qrBarcodeReader.stop();
				}
			});
		}
	}

	/**
	 * Reads array slots 1 to the length of the table, turning booleans, strings and numbers into
	 * text and skipping other types; a non-table gives an empty list. For example, {"QR_CODE", 5,
	 * true, {}} gives ["QR_CODE", "5.0", "true"]. Each pop undoes the push from rawGet, so a
	 * relative index such as -1 points at the table again on the next pass.
	 */
	public List<String> getStringArrayFromLua( LuaState L , Integer theTable ) {
		List<String> result = new ArrayList<String> ();

		if ( L.isTable( theTable ) ) {
			int iMax = L.length( theTable );

			if ( iMax > 0 ) {

				for ( int i = 1 ; i <= iMax ; i++ ) {
					L.rawGet( theTable , i );

					LuaType type = L.type( -1 );
					switch (type) {
						case BOOLEAN:
							result.add(Boolean.toString(L.toBoolean(-1)));
							break;
						case STRING:
							result.add(L.toString(-1));
							break;
						case NUMBER:
							result.add(Double.toString(L.toNumber(-1)));
							break;
						default:
							break;
					}
					L.pop( 1 );
				}
			}
		}
		return result;
	}

	public int show(LuaState L) {
		try {
			// Only one scanner may be shown at a time; a second show returns false without reading
			// its arguments.
			if (qrBarcodeReader != null) {
				RBUtils.print("scanner already on screen!");
				L.pushBoolean(false);
				return 1;
			}
			//TABLE CHECK
			L.checkType(1, LuaType.TABLE);

			final String OVERLAY_FILENAME_TAG = "overlayFilename";
			// getField pushes the value of the named field of the options table at index 1, or nil
			// when it is absent.
			L.getField(1, OVERLAY_FILENAME_TAG);
			final String overlayFilename = L.toString(-1);
			L.pop(1);

			if (overlayFilename == null )
			{
				RBUtils.print("overlayFilename is NULL");
			}else{
				RBUtils.print("overlayFilename is not NULL");
			}

			final String ALLOWED_FORMATS_TAG = "allowedFormats";
			L.getField(1, ALLOWED_FORMATS_TAG);
			// Gives names such as "QR_CODE" that the reader later maps to barcode formats. A
			// missing field gives an empty list, and the reader then keeps the library's default
			// decoders.
			final List<String> listAllowedFormats = getStringArrayFromLua(L, -1);
			RBUtils.print(listAllowedFormats.toString());

			final String DO_NOT_HIDE_ON_FOUND_TAG = "doNotHideOnFound";
			L.getField(1, DO_NOT_HIDE_ON_FOUND_TAG);
			// A missing field reads as false, so by default the scanner hides after the first
			// result.
			final Boolean doNotHideOnFound = L.toBoolean(-1);
			RBUtils.print("doNotHideOnFound=" + Boolean.toString(doNotHideOnFound));


			final String X_TAG = "x";
			// x and y are the scanner's centre in Corona content coordinates; a missing value
			// reads as 0.
			L.getField(1, X_TAG);
			Double xDouble = L.toNumber(-1);

			final String Y_TAG = "y";
			L.getField(1, Y_TAG);
			Double yDouble = L.toNumber(-1);

			final String WIDTH_TAG = "width";
			L.getField(1, WIDTH_TAG);
			Double widthDouble = L.toNumber(-1);

			final String HEIGHT_TAG = "height";
			L.getField(1, HEIGHT_TAG);
			Double heightDouble = L.toNumber(-1);

			final String LISTENER_TAG = "listener";
			// ref pops the listener off the stack and stores it in the registry under the returned
			// integer key, which the callback and hide use later.
			L.getField(1, LISTENER_TAG);
			// The callback keeps the reference taken for this call
			final int luaFunctionReferenceKey = mLuaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);

			// Created here from the calling Lua state so that tasks sent from other threads later
			// run on this runtime's Lua thread.
			final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();


			// Called from the reader's decode callback. The Lua state may only be used on its own
			// thread, so the result is passed on as a task rather than used directly.
			OnFoundCallback callback = new OnFoundCallback() {

				@Override
				public void onFound( final String barcodeContent,final String barcodeFormat) {
					RBUtils.print("onFound content=" + barcodeContent + "   |   format=" +barcodeFormat);
					final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

					activity.runOnUiThread( new Runnable() {
						public void run() {
							// Create the task to send to the native layer.
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
								public void executeUsing( CoronaRuntime runtime ) {
									try {
										LuaState L = runtime.getLuaState();

										RBUtils.print("going to do rawGet at " + Integer.toString(luaFunctionReferenceKey));
										L.rawGet( LuaState.REGISTRYINDEX, luaFunctionReferenceKey );

										//do not unref if needs to continuously scan
										if (!doNotHideOnFound) {
											// In single-scan mode the key is released right after
											// the function is pushed, and the field is cleared so
											// a later show is allowed. In continuous mode the key
											// is kept for the next result and released by hide.
											L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
											qrBarcodeReader = null;
										}

										// For a QR code reading hello, the listener gets a table
										// with content "hello" and systemFormat "QR_CODE".
										L.newTable( 0, 2 ); // Create a table with no array elements and 2 non-array elements in the Lua stack.
										final int top = L.getTop();

										L.pushString( barcodeContent );
										L.setField( top, "content" );

										L.pushString( barcodeFormat );
										L.setField( top, "systemFormat" );

										if( L.isFunction(1) ) {
											RBUtils.print("is function!!!");
										}else{
											RBUtils.print("is NOT function!!");
										}

										// Calls the listener with the event table as its only
										// argument and discards its results. An error in the
										// listener is caught and printed, not raised.
										L.call( 1, 0 );
									} catch (Exception e) {
										e.printStackTrace();
									}
								}// end executeUsing
							};

							// Send the task to the Corona native layer thread to be processed.
							dispatcher.send( task );
						} // end run
					}); // end runOnUiThread

				}
			};

			// Corona content coordinates are converted to Android pixels. Width and height pass
			// through the same point conversion, less the converted origin, so that the content
			// area's offset on screen is not counted in the size.
			Point position = activity.convertCoronaPointToAndroidPoint(xDouble.intValue(), yDouble.intValue());
			final int newX = position.x;
			final int newY = position.y;
			position = activity.convertCoronaPointToAndroidPoint(widthDouble.intValue(), heightDouble.intValue());
			final Point origin = activity.convertCoronaPointToAndroidPoint(0, 0);

			// For example, with a scale of 2 and the content origin at Android (0, 40), a width
			// and height of 200 by 100 map to (400, 240), giving 400 by 200 pixels.
			final int newWidth = position.x - origin.x;
			final int newHeight = position.y - origin.y;

			//CREATE THE SCANNER
			// The field is set here, on the Lua thread, so that a show or hide that comes before the UI
			// thread has run sees the scanner.
			qrBarcodeReader = new QRBarcodeReader(activity,CoronaEnvironment.getCoronaActivity().getOverlayView(),callback);

			// The formats and scan mode must be set before show, because setupScanner reads them
			// when it builds the view.
			activity.runOnUiThread( new Runnable() {
				public void run() {
					qrBarcodeReader.setAllowedFormats(listAllowedFormats);
					qrBarcodeReader.continuousScanning = doNotHideOnFound;
					qrBarcodeReader.show(newX,newY,newWidth,newHeight);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure, which includes a non-table argument raised by checkType, no values
			// are returned.
			return 0; // No items returned as values.
		}
		// true means a scanner was created and its display was posted to the UI thread.
		L.pushBoolean(true);
		return 1;
	}

	public int hide( final LuaState L )
	{
		RBUtils.print("on hide");
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// Also taken after a single-scan result, since the result task has already cleared the
		// field.
		if (qrBarcodeReader == null){
			RBUtils.print("no scanner on screen");
			return 0;
		}

		activity.runOnUiThread( new Runnable() {
			public void run() {
				// An earlier hide in the same frame has already removed the scanner.
				if (qrBarcodeReader == null) {
					return;
				}
				// Pauses the camera and removes the view before the field is cleared.
				qrBarcodeReader.hide();
				qrBarcodeReader = null;
				// Create the task to send to the native layer.
				CoronaRuntimeTask task = new CoronaRuntimeTask() {
					public void executeUsing( CoronaRuntime runtime ) {
						try {
							LuaState L = runtime.getLuaState();

							RBUtils.print("going to do rawGet at " + Integer.toString(mLuaFunctionReferenceKey));
							// Releases the registry slot of the listener stored by show, on the
							// Lua thread where the registry may be used.
							L.rawGet( LuaState.REGISTRYINDEX, mLuaFunctionReferenceKey );
							L.unref(LuaState.REGISTRYINDEX, mLuaFunctionReferenceKey);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}// end executeUsing
				};

				// Send the task to the Corona native layer thread to be processed.
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher( L );
				dispatcher.send( task );
			} // end run
		});
		return 0;
	}

	public int setPosition (final LuaState L) {
		// checkNumber raises a Lua error if either argument is not a number. Only the centre is
		// converted; the size stays as show set it.
		final Double xCenter = L.checkNumber( 1 );
		final Double yCenter = L.checkNumber( 2 );

		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();



		final Point position = activity.convertCoronaPointToAndroidPoint(xCenter.intValue(), yCenter.intValue());
		final int newX = position.x;
		final int newY = position.y;

		activity.runOnUiThread( new Runnable() {
			public void run() {
				// Checked on the UI thread, since the scanner may have been hidden after this call
				// was posted.
				if (qrBarcodeReader!=null) {
					qrBarcodeReader.setPosition(newX,newY);
				}
			}
		});


		return 0;
	}


	/**
	 * Each wrapper puts one method into the library table under the name getName returns.
	 */
	private class showWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show";
		}
		@Override
		public int invoke(LuaState L ){
			return  LuaLoader.this.show( L );
		}
	};
	private class hideWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hide";
		}
		@Override
		public int invoke(LuaState L ){
			return LuaLoader.this.hide( L );
		}
	};
	private class setPositionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setPosition";
		}
		@Override
		public int invoke(LuaState L ){
			return LuaLoader.this.setPosition( L );
		}
	};
	private class setDebugModeOnWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setDebugModeOn";
		}
		@Override
		public int invoke(LuaState L ){
			// Forwards to RBUtils.setDebugModeOn and returns its count of results.
			return RBUtils.setDebugModeOn( L );
		}
	};

	//CALLBACK
	public interface OnFoundCallback {
		/**
		 * Called by QRBarcodeReader with the decoded text and the name of the barcode format.
		 */
		void onFound(String barcodeContent,String barcodeFormat);
	}
}
