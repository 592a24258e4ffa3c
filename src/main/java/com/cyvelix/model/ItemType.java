/*
 * Has one constant; no other entity kinds are listed.
 */
package com.cyvelix.model;

/** Kinds of entities EntityBuilder can build from JSON. */
public enum ItemType {
    MESSAGESTATUS
}
