/*
 * Each test writes PROLOGUE plus its own Lua to a temporary main script and starts a
 * CoronaActivity on it with start. It then checks the Lua output captured from System.out and the
 * views in the overlay. Scanning tests drive the camera with CameraStandIn's preview, show and
 * waitFor. setUp and tearDown reset the static state the tests share: debug mode, System.out and
 * the runtime listeners.
 */
package plugin.barcode;

import static com.journeyapps.barcodescanner.camera.CameraStandIn.preview;
import static com.journeyapps.barcodescanner.camera.CameraStandIn.show;
import static com.journeyapps.barcodescanner.camera.CameraStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraStandIn;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The plug-in as the engine stand-in loads it: a Lua main script that requires it. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * Every script gets barcode and args. The tests treat x and y as the view's centre, with all
	 * four numbers in content units. At density 1.5, width 200 becomes 300 pixels and the centre
	 * 160, 240 becomes 240, 360, so the top left is 90, 210.
	 */
	private static final String PROLOGUE = "local barcode = require 'plugin.barcode'\n"
			+ "local args = {x = 160, y = 240, width = 200, height = 200,\n"
			+ "  listener = function(event) print('found', event.content, event.systemFormat) end}\n";

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ActivityController<? extends CoronaActivity> engine;
	private Class<? extends CoronaActivity> engineClass = CoronaActivity.class;

	/** An engine whose content area starts 40 pixels down, as letterbox scaling places it. */
	public static class LetterboxActivity extends CoronaActivity {
		/**
		 * Only points move by 40 pixels. showSizesTheViewWithoutTheContentOffset checks that a
		 * size given in content units does not pick up the offset.
		 */
		@Override
		public Point convertCoronaPointToAndroidPoint(int x, int y) {
			Point point = super.convertCoronaPointToAndroidPoint(x, y);
			point.offset(0, 40);
			return point;
		}
	}

	@Before
	public void setUp() {
		// Debug mode is a static flag. It is turned off so that another test's setDebugModeOn
		// cannot add lines to the exact output compared here.
		RBUtils.debugMode = false;
		CameraStandIn.install();
		// Redirected before any engine starts, so whatever the script prints, from Lua or through
		// RBUtils.print, lands in printed.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		// Destroying the engine tells the listeners onExiting and clears the static listener list,
		// so the plug-in loaded here does not hear the next test's lifecycle.
		if (engine != null) {
			engine.pause().stop().destroy();
		}
	}

	private FrameLayout start(String lua) throws Exception {
		File script = File.createTempFile("main", ".lua");
		script.deleteOnExit();
		Files.write(script.toPath(), (PROLOGUE + lua).getBytes(StandardCharsets.UTF_8));
		engine = Robolectric.buildActivity(engineClass,
				new Intent().putExtra(CoronaActivity.MAIN_SCRIPT, script.getPath())).setup();
		return engine.get().getOverlayView();
	}

	private String printed() {
		return printed.toString();
	}

	@Test
	public void requireReturnsTheLibraryTable() throws Exception {
		start("print(type(barcode.show), type(barcode.hide), type(barcode.setPosition), type(barcode.setDebugModeOn))");
		assertEquals("function\tfunction\tfunction\tfunction\n", printed());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void singleScanReportsOnceRemovesTheViewAndShowsAgain() throws Exception {
		FrameLayout overlay = start("args.listener = function(event)\n"
				+ "  print(event.content, event.systemFormat, barcode.show(args))\n"
				+ "end\n"
				+ "print(barcode.show(args))");
		BarcodeView view = (BarcodeView) overlay.getChildAt(0);
		// The hdpi qualifier gives density 1.5, so these are the pixel values worked through at
		// PROLOGUE.
		assertEquals(300, view.getLayoutParams().width);
		assertEquals(300, view.getLayoutParams().height);
		assertEquals(90f, view.getX(), 0f);
		assertEquals(210f, view.getY(), 0f);

		preview(view);
		show(view, "QR_CODE", "Hello");
		assertTrue(waitFor(500, () -> printed().contains("Hello")));
		waitFor(20, () -> false);
		// The listener's own show returns true, so by the time the code is reported the scanned
		// view no longer blocks a new one. The 20 idle steps give a second report 200 ms to
		// appear.
		assertEquals("true\nHello\tQR_CODE\ttrue\n", printed());
		assertEquals(1, overlay.getChildCount());
		assertNotSame(view, overlay.getChildAt(0));
	}

	@Test
	public void showSizesTheViewWithoutTheContentOffset() throws Exception {
		engineClass = LetterboxActivity.class;
		// At density 1 the centre y of 240 becomes 280 with the offset, so the top is 280 - 100 =
		// 180. The height stays 200, not 240.
		View view = start("barcode.show(args)").getChildAt(0);
		assertEquals(200, view.getLayoutParams().height);
		assertEquals(180f, view.getY(), 0f);
	}

	@Test
	public void showRefusesWhileAScannerIsOnScreenAndIgnoresANonTable() throws Exception {
		// A non-table argument makes show return no values, so select('#') prints 0. The second
		// show returns false while the first view remains.
		FrameLayout overlay = start("print(select('#', barcode.show('x')))\n"
				+ "print(barcode.show(args), barcode.show(args))");
		assertEquals("0\ntrue\tfalse\n", printed());
		assertEquals(1, overlay.getChildCount());
	}

	@Test
	public void continuousScanKeepsTheViewAndReportsEachCode() throws Exception {
		FrameLayout overlay = start("args.doNotHideOnFound = true\nbarcode.show(args)");
		BarcodeView view = (BarcodeView) overlay.getChildAt(0);
		preview(view);
		show(view, "QR_CODE", "One");
		assertTrue(waitFor(500, () -> printed().contains("One")));
		show(view, "QR_CODE", "Two");
		assertTrue(waitFor(500, () -> printed().contains("Two")));
		assertEquals("found\tOne\tQR_CODE\nfound\tTwo\tQR_CODE\n", printed());
		assertSame(view, overlay.getChildAt(0));
		assertTrue(view.isPreviewActive());
	}

	@Test
	public void allowedFormatsSkipUnknownNamesAndIgnoreOtherFormats() throws Exception {
		FrameLayout overlay = start("barcode.setDebugModeOn()\n"
				+ "args.allowedFormats = {'NOPE', 'EAN_13'}\n"
				+ "barcode.show(args)");
		// The unknown name is reported only because debug mode is on. EAN_13 still applies, so the
		// QR frame must yield no report.
		assertTrue(printed().contains("specified allowed format 'NOPE' not valid"));
		BarcodeView view = (BarcodeView) overlay.getChildAt(0);
		preview(view);
		show(view, "QR_CODE", "Hello");
		show(view, "EAN_13", "5901234123457");
		assertTrue(waitFor(500, () -> printed().contains("found\t5901234123457\tEAN_13")));
		assertFalse(printed().contains("Hello"));
	}

	@Test
	public void hideRemovesTheViewAndDoesNothingWithoutOne() throws Exception {
		FrameLayout overlay = start("print(select('#', barcode.hide()))\n"
				+ "barcode.show(args)\n"
				+ "barcode.hide()");
		assertEquals("0\n", printed());
		assertEquals(0, overlay.getChildCount());
	}

	@Test
	public void hideTwiceBeforeTheUiThreadRunsRemovesTheViewOnce() throws Exception {
		FrameLayout overlay = start("");
		// The loader is built by hand around its own reader, so hide can be called on it from a
		// thread other than the main one.
		LuaLoader loader = new LuaLoader();
		loader.qrBarcodeReader = new QRBarcodeReader(engine.get(), overlay, null);
		loader.qrBarcodeReader.show(100, 100, 200, 200);
		// The engine runs Lua on its own thread; both hides come before the UI thread runs.
		Thread luaThread = new Thread(() -> {
			loader.hide(new LuaState());
			loader.hide(new LuaState());
		});
		luaThread.start();
		luaThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, overlay.getChildCount());
	}

	@Test
	public void setPositionMovesTheCentreDoesNothingWithoutAScannerAndRejectsANonNumber() throws Exception {
		FrameLayout overlay = start("barcode.setPosition(150, 200)\n"
				+ "barcode.show(args)\n"
				+ "barcode.setPosition(150, 200)\n"
				+ "print(pcall(barcode.setPosition, 'left', 10))");
		View view = overlay.getChildAt(0);
		// The first setPosition, before show, changes nothing. The second puts the centre at 150,
		// 200, so at density 1 the 200-pixel view's top left is 50, 100.
		assertEquals(50f, view.getX(), 0f);
		assertEquals(100f, view.getY(), 0f);
		assertTrue(printed().startsWith("false\t"));
	}

	@Test
	public void debugLinesArePrintedOnlyAfterSetDebugModeOn() throws Exception {
		start("barcode.hide()\nbarcode.setDebugModeOn()\nbarcode.hide()");
		assertEquals("on hide\nno scanner on screen\n", printed());
	}

	@Test
	public void suspendResumeAndExitPauseResumeAndStopTheCamera() throws Exception {
		BarcodeView view = (BarcodeView) start("barcode.show(args)").getChildAt(0);
		preview(view);
		// pause tells the listeners onSuspended, after which the preview must have stopped.
		engine.pause();
		assertFalse(view.isPreviewActive());
		engine.resume();
		// preview throws unless the camera restarts after resume.
		preview(view);
		engine.destroy();
		// Cleared so that tearDown does not pause and stop an activity that is already destroyed.
		engine = null;
		assertFalse(view.isPreviewActive());
	}
}
