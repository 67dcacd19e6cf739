// Stand-in for JNLua's LuaState (JNLua is not served): only the members that the plug-in and the
// engine stand-in call. The Lua work is handed on to LuaJ; this class keeps the value stack that
// JNLua's API works on, with a frame for each Java function called from Lua.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();
	/** Stack size below the current Java function's first argument. */
	private int base = 0;

	private LuaValue get(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int position = index > 0 ? base + index - 1 : stack.size() + index;
		return position >= base && position < stack.size() ? stack.get(position) : LuaValue.NIL;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size() - base;
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	public LuaType type(int index) {
		return LuaType.valueOf(get(index).typename().toUpperCase());
	}

	public boolean isTable(int index) {
		return get(index).istable();
	}

	public boolean isFunction(int index) {
		return get(index).isfunction();
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public boolean toBoolean(int index) {
		return get(index).toboolean();
	}

	public double toNumber(int index) {
		return get(index).tonumber().todouble();
	}

	public int length(int index) {
		return get(index).rawlen();
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type) {
			throw new LuaError("bad argument #" + index + " (" + type.name().toLowerCase() + " expected, got "
					+ get(index).typename() + ")");
		}
	}

	public double checkNumber(int index) {
		return get(index).checkdouble();
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(LuaValue.valueOf(value));
	}

	public void newTable(int arrayCount, int recordCount) {
		push(new LuaTable(arrayCount, recordCount));
	}

	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, popValue());
	}

	public void rawGet(int index, int key) {
		push(get(index).rawget(key));
	}

	/** Pops the top value into the table at index under a new integer key, and returns the key. */
	public int ref(int index) {
		LuaTable table = (LuaTable) get(index);
		int key = 1;
		while (!table.rawget(key).isnil()) {
			key++;
		}
		table.rawset(key, popValue());
		return key;
	}

	public void unref(int index, int key) {
		get(index).rawset(key, LuaValue.NIL);
	}

	/** Calls the function below the nargs values on top; leaves nresults values, or all with -1. */
	public void call(int nargs, int nresults) {
		LuaValue[] args = new LuaValue[nargs];
		for (int i = nargs - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		Varargs results = popValue().invoke(args);
		int count = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}

	/** Pushes the compiled chunk as a function. */
	public void load(String chunk, String chunkName) {
		push(globals.load(chunk, chunkName));
	}

	public void setGlobal(String name) {
		globals.set(name, popValue());
	}

	public void pushJavaFunction(JavaFunction function) {
		push(toLua(function));
	}

	/** Makes the global table at the dotted name, fills it with the functions and pushes it. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue table = globals;
		for (String part : moduleName.split("\\.")) {
			if (!table.get(part).istable()) {
				table.set(part, new LuaTable());
			}
			table = table.get(part);
		}
		for (NamedJavaFunction function : functions) {
			table.set(function.getName(), toLua(function));
		}
		push(table);
	}

	private LuaValue toLua(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int callerBase = base;
				base = stack.size();
				for (int i = 1; i <= args.narg(); i++) {
					push(args.arg(i));
				}
				try {
					int count = function.invoke(LuaState.this);
					List<LuaValue> results = stack.subList(stack.size() - count, stack.size());
					return LuaValue.varargsOf(results.toArray(new LuaValue[count]));
				} finally {
					stack.subList(base, stack.size()).clear();
					base = callerBase;
				}
			}
		};
	}
}
