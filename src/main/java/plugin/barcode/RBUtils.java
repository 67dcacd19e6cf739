package plugin.barcode;

import com.naef.jnlua.LuaState;

/**
 * Debug output of the plug-in: print writes a line only once Lua has called setDebugModeOn.
 */
public class RBUtils {
	static boolean debugMode = false;

	public static void print(String message) {
		if (debugMode) {
			System.out.println(message);
		}
	}

	/**
	 * Turns debug output on; returns no Lua values.
	 */
	public static int setDebugModeOn(LuaState L) {
		debugMode = true;
		return 0;
	}
}
