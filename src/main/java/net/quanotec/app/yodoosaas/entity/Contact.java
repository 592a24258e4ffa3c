/*
 * Read-only name and phone number pair; nothing here assigns either field, so a new instance
 * returns null for both.
 */
package net.quanotec.app.yodoosaas.entity;

/** Contact found by the contact search. */
public class Contact {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
