// Stand-in for the engine's CoronaRuntimeTaskDispatcher (the engine is a host program no registry
// serves): send runs the task later on the thread of the runtime that owns the given Lua state, and
// drops it once that runtime has exited.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final LuaState luaState;

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		this.luaState = luaState;
	}

	public void send(final CoronaRuntimeTask task) {
		final CoronaRuntime runtime = CoronaRuntime.running.get(luaState);
		if (runtime != null) {
			runtime.thread.post(new Runnable() {
				public void run() {
					task.executeUsing(runtime);
				}
			});
		}
	}
}
