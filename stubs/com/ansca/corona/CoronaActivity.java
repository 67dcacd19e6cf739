// Stand-in for the engine's CoronaActivity (the engine is a host program no registry serves): its
// content is the overlay view that plug-ins add their views to. On create it makes the runtime, runs
// the Lua main script named by the intent extra MAIN_SCRIPT (main.lua by default), and tells the
// runtime listeners onLoaded before and onStarted after it; pause, resume and destroy tell them
// onSuspended, onResumed and onExiting.
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity extends Activity {
	public static final String MAIN_SCRIPT = "mainScript";

	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private boolean suspended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		CoronaEnvironment.activity = this;
		runtime = new CoronaRuntime();
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onLoaded(runtime);
		}
		String path = getIntent().hasExtra(MAIN_SCRIPT) ? getIntent().getStringExtra(MAIN_SCRIPT) : "main.lua";
		try {
			runtime.getLuaState().load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), "@" + path);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the main script " + path, e);
		}
		runtime.getLuaState().call(0, 0);
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onStarted(runtime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onSuspended(runtime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
				listener.onResumed(runtime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onExiting(runtime);
		}
		CoronaEnvironment.listeners.clear();
		CoronaRuntime.running.remove(runtime.getLuaState());
		super.onDestroy();
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}

	/** Content units are scaled to pixels by the display density. */
	public Point convertCoronaPointToAndroidPoint(int x, int y) {
		float density = getResources().getDisplayMetrics().density;
		return new Point(Math.round(x * density), Math.round(y * density));
	}
}
