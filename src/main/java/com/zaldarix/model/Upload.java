/*
 * Bean of three strings, all null until set; being Serializable, it can be written with Java
 * serialization, e.g. in a Bundle.
 */
package com.zaldarix.model;

import java.io.Serializable;

/** The file of a chat.upload message: its type (extension) and address. */
public class Upload implements Serializable {

    /**
     * The file's name, kept beside type and url.
     */
    private String name;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
