// Stand-in for JNLua's NamedJavaFunction (JNLua is not served): a JavaFunction with the name under
// which LuaState.register puts it in a table.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
