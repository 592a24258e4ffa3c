/*
 * Serializable contact record of a name and a list of phone numbers, filled through setters; the
 * list is stored by reference, not copied.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;
import java.util.ArrayList;

/** A contact picked from the address book: name and all its phone numbers. */
public class Contact implements Serializable {
    private String name;
    private ArrayList<String> phoneNumbers;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
