/*
 * Defines an immutable protobuf key-value pair of two optional strings, which serves as the
 * element type of the repeated fields in Common and Malfunction. It is made through its
 * constructor or its Builder, and equality and the cached hash cover both strings.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class MapFieldEntry extends Message {

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_VALUE = "";

    /**
     * Nothing here requires keys to be non-null or unique, so a list of entries can repeat a key.
     */
    @ProtoField(tag = 1, type = STRING)
    public final String key;

    @ProtoField(tag = 2, type = STRING)
    public final String value;

    private MapFieldEntry(Builder builder) {
        this(builder.key, builder.value);
        setBuilder(builder);
    }

    public MapFieldEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MapFieldEntry)) return false;
        MapFieldEntry o = (MapFieldEntry) other;
        return equals(key, o.key)
                && equals(value, o.value);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For key "a" and value "b", the hash is 97*37+98 = 3687. Swapping them gives 98*37+97
            // = 3723, so order matters.
            result = key != null ? key.hashCode() : 0;
            result = result * 37 + (value != null ? value.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MapFieldEntry> {

        public String key;
        public String value;

        public Builder() {
        }

        public Builder(MapFieldEntry message) {
            super(message);
            // A null source leaves key and value null.
            if (message == null) return;
            this.key = message.key;
            this.value = message.value;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        @Override
        public MapFieldEntry build() {
            return new MapFieldEntry(this);
        }
    }

}
