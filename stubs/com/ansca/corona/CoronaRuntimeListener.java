// Stand-in for the engine's CoronaRuntimeListener (the engine is a host program no registry serves):
// the runtime's lifecycle, told by CoronaActivity.
package com.ansca.corona;

public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
