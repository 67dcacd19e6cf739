// Stand-in for JNLua's JavaFunction (JNLua is not served): a Java function callable from Lua. It
// reads its arguments at stack indices 1..n and returns how many values it left on top as results.
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState luaState);
}
