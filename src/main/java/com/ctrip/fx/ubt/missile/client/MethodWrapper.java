/*
 * A call's invoker and arguments go to both methods, and after() also gets the call's result and
 * the map that before() produced, so per-call data passes from one to the other.
 */
package com.ctrip.fx.ubt.missile.client;

import java.util.Map;

/**
 * Hook around a wrapped method call: before() runs ahead of it and its state is handed to after().
 */
public interface MethodWrapper {

    Map<String, Object> before(Object invoker, Object... params);

    void after(Map<String, Object> state, Object result, Object invoker, Object... params);
}
