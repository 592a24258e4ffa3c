/*
 * Wraps only a rank name, read-only, with no other data or behaviour.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Travel rank of a travel policy. */
public class TravelRank implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
