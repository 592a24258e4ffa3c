/*
 * Holds an upload result as five strings: Size, Name, Url, Key and remoteRef. The first four field
 * names are capitalized, and their setters assign those fields directly. Size is kept as a string
 * and never parsed.
 */
package com.selvetix.htkjtrip.model.dto;

public class ImageUploadResponse {
    private String Size;
    private String Name;
    private String Url;
    private String Key;
    private String remoteRef;

    public String getKey() {
        return Key;
    }

    public String getName() {
        return Name;
    }

    public String getRemoteRef() {
        return remoteRef;
    }

    public String getSize() {
        return Size;
    }

    public String getUrl() {
        return Url;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setRemoteRef(String remoteRef) {
        this.remoteRef = remoteRef;
    }

    public void setSize(String size) {
        Size = size;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
