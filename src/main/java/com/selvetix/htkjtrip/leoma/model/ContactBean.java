/*
 * Holds one contact's name, number, id, email and sort key; identity rests on the number alone,
 * and several getters and setters swap null for an empty string.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.text.TextUtils;

public class ContactBean {
    private String name;
    private String number;
    private String id;
    private String email;
    private String sortKey = "";

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals counts two null numbers as equal, so two beans whose numbers were never
        // set compare equal, and hashCode gives 0 for both, keeping the pair consistent.
        return o instanceof ContactBean && TextUtils.equals(((ContactBean) o).getNumber(), number);
    }

    public String getEmail() {
        if (email == null) {
            email = "";
        }
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public int hashCode() {
        // Based on the number alone, matching equals.
        return number != null ? number.hashCode() : 0;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        // A null name or number is stored as an empty string, while the id, email and sortKey
        // setters keep null.
        this.name = name != null ? name : "";
    }

    public void setNumber(String number) {
        this.number = number != null ? number : "";
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        if (name == null) {
            name = "";
        }
        if (number == null) {
            number = "";
        }
        if (email == null) {
            email = "";
        }
        // Turns any null name, number or email into an empty string in the fields themselves, then
        // joins the three with the U+2640 character; name Ann, number 555 and no email give Ann,
        // separator, 555, separator.
        return str.append(name + '\u2640').append(number + '\u2640').append(email).toString();
    }


}
