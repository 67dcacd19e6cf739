// Stand-in for the engine's CoronaRuntimeTask (the engine is a host program no registry serves):
// work that a CoronaRuntimeTaskDispatcher runs on the runtime's thread.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
