/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. There are no Lua scripts here: each call that
 * would reach a Lua function is printed and kept in CALLS, which the example and the tests read.
 */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    private static int record(String call) {
        System.out.println("Lua <- " + call);
        CALLS.add(call);
        // This always returns 0; the real bridge returns the Lua function's result.
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record(luaFunctionId + " " + value);
    }

    /** The map is kept with its keys in order, as {key=value, ...}. */
    public static int callLuaFunctionWithMap(int luaFunctionId, HashMap<String, String> value, boolean release) {
        return record(luaFunctionId + " " + new TreeMap<String, String>(value) + (release ? " release" : ""));
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record(luaFunctionId + " release");
    }
}
