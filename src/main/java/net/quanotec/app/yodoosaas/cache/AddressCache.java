/*
 * A single static HashMap from id to ServerAddress, shared by every caller with no synchronization
 * of its own; it stays empty until some code puts addresses into it.
 */
package net.quanotec.app.yodoosaas.cache;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.yodoosaas.entity.ServerAddress;

/** The common addresses loaded from the server, by id. */
public class AddressCache {

    public static final Map<Integer, ServerAddress> addresses = new HashMap<Integer, ServerAddress>();
}
