/*
 * Holds the result of one uploaded file as strings: its name, size, URL and a key. The size is
 * kept as text and is not parsed into a number here.
 */
package com.selvetix.htkjtrip.model.dto;

public class UploadFileResponse {
    private String Name;
    private String Size;
    private String Url;
    private String key;

    public String getKey() {
        return key;
    }

    public String getName() {
        return Name;
    }

    public String getSize() {
        return Size;
    }

    public String getUrl() {
        return Url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSize(String size) {
        Size = size;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
