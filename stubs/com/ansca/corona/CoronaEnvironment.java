// Stand-in for the engine's CoronaEnvironment (the engine is a host program no registry serves): the
// running CoronaActivity and the runtime listeners that it tells of the runtime's lifecycle.
package com.ansca.corona;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoronaEnvironment {
	static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();
	static CoronaActivity activity;

	private CoronaEnvironment() {
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}
}
