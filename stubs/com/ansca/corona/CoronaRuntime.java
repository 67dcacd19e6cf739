// Stand-in for the engine's CoronaRuntime (the engine is a host program no registry serves): a Lua
// state whose require of a module name N loads the Java class N.LuaLoader, creates it and calls its
// invoke with N at stack index 1. The runtime's thread is the thread that made it, the main thread.
package com.ansca.corona;

import android.os.Handler;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoronaRuntime {
	/** The running runtimes by their Lua state, for CoronaRuntimeTaskDispatcher. */
	static final Map<LuaState, CoronaRuntime> running = new ConcurrentHashMap<LuaState, CoronaRuntime>();

	final Handler thread = new Handler();
	private final LuaState luaState = new LuaState();

	CoronaRuntime() {
		luaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				try {
					Class<?> loader = Class.forName(L.toString(1) + ".LuaLoader");
					return ((JavaFunction) loader.getDeclaredConstructor().newInstance()).invoke(L);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException("module '" + L.toString(1) + "' not found", e);
				}
			}
		});
		luaState.setGlobal("require");
		running.put(luaState, this);
	}

	public LuaState getLuaState() {
		return luaState;
	}
}
