/*
 * Defines an immutable protobuf envelope that pairs a nested Header message with an opaque byte
 * payload. Header carries two unsigned 32-bit numbers, two unsigned 64-bit numbers and a string.
 * Both types are built the same way: setters on a nested Builder, then build(), which delegates to
 * the field constructor and attaches the builder. To assemble one, build the Header first and pass
 * it to the outer Builder's header setter, since the outer message stores a finished Header and
 * not a Header builder.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;

public final class MobData extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * No DEFAULT_ constant exists for header, so a header that is never set is simply null in the
     * message.
     */
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    /**
     * With no type given, the field takes the message type of its Java type, Header, and is
     * encoded as a nested message under tag 1.
     */
    @ProtoField(tag = 1)
    public final Header header;

    /**
     * These are raw bytes that this class does not decode. ByteString is immutable, so the builder
     * and the message can share one instance.
     */
    @ProtoField(tag = 2, type = BYTES)
    public final ByteString data;

    private MobData(Builder builder) {
        this(builder.header, builder.data);
        setBuilder(builder);
    }

    /**
     * Both references are stored as given. Header has only final fields of immutable types and
     * ByteString is immutable, so the message cannot be changed through them.
     */
    public MobData(Header header, ByteString data) {
        this.header = header;
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MobData)) return false;
        MobData o = (MobData) other;
        return equals(header, o.header)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        // The header contributes its own cached hash, so hashing a MobData also fills the Header's
        // cache.
        int result = hashCode;
        if (result == 0) {
            result = header != null ? header.hashCode() : 0;
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * A nested message with its own Builder. It is encoded inside MobData, but it is a full
     * Message that can also be built and compared on its own.
     */
    public static final class Header extends Message {

        private static final long serialVersionUID = 0L;

        public static final Integer DEFAULT_TYPE = 0;
        public static final Long DEFAULT_SERIALNO = 0L;
        public static final Integer DEFAULT_CODE = 0;
        public static final String DEFAULT_VID = "";
        public static final Long DEFAULT_SENDTS = 0L;

        /**
         * UINT32 and UINT64 values are held in signed Integer and Long. Values past the signed
         * maximum read as negative in Java.
         */
        @ProtoField(tag = 1, type = UINT32)
        public final Integer type;
        @ProtoField(tag = 2, type = UINT64)
        public final Long serialno;
        @ProtoField(tag = 3, type = UINT32)
        public final Integer code;
        @ProtoField(tag = 4, type = STRING)
        public final String vid;
        @ProtoField(tag = 5, type = UINT64)
        public final Long sendts;

        private Header(Builder builder) {
            this(builder.type, builder.serialno, builder.code, builder.vid, builder.sendts);
            setBuilder(builder);
        }

        public Header(Integer type, Long serialno, Integer code, String vid, Long sendts) {
            this.type = type;
            this.serialno = serialno;
            this.code = code;
            this.vid = vid;
            this.sendts = sendts;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Header)) return false;
            Header o = (Header) other;
            return equals(type, o.type)
                    && equals(serialno, o.serialno)
                    && equals(code, o.code)
                    && equals(vid, o.vid)
                    && equals(sendts, o.sendts);
        }

        @Override
        public int hashCode() {
            // A cached 0 means the hash is not yet computed. Fields that really hash to 0 are
            // recomputed on each call with the same result.
            int result = hashCode;
            if (result == 0) {
                result = type != null ? type.hashCode() : 0;
                result = result * 37 + (serialno != null ? serialno.hashCode() : 0);
                result = result * 37 + (code != null ? code.hashCode() : 0);
                result = result * 37 + (vid != null ? vid.hashCode() : 0);
                result = result * 37 + (sendts != null ? sendts.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        public static final class Builder extends Message.Builder<Header> {

            public Integer type;
            public Long serialno;
            public Integer code;
            public String vid;
            public Long sendts;

            public Builder() {
            }

            public Builder(Header message) {
                super(message);
                // A null source leaves every Header builder field null.
                if (message == null) return;
                this.type = message.type;
                this.serialno = message.serialno;
                this.code = message.code;
                this.vid = message.vid;
                this.sendts = message.sendts;
            }

            public Builder type(Integer type) {
                this.type = type;
                return this;
            }

            public Builder serialno(Long serialno) {
                this.serialno = serialno;
                return this;
            }

            public Builder code(Integer code) {
                this.code = code;
                return this;
            }

            public Builder vid(String vid) {
                this.vid = vid;
                return this;
            }

            public Builder sendts(Long sendts) {
                this.sendts = sendts;
                return this;
            }

            @Override
            public Header build() {
                return new Header(this);
            }
        }

    }

    /**
     * Takes a finished Header rather than a Header builder, so any header changes must be built
     * before they are set here.
     */
    public static final class Builder extends Message.Builder<MobData> {

        public Header header;
        public ByteString data;

        public Builder() {
        }

        public Builder(MobData message) {
            super(message);
            if (message == null) return;
            // Header and data are assigned by reference. Both are immutable, so the builder and
            // the message can share them.
            this.header = message.header;
            this.data = message.data;
        }

        public Builder header(Header header) {
            this.header = header;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        /**
         * Reads the builder's fields at call time, so later setter calls do not change a MobData
         * that was already built.
         */
        @Override
        public MobData build() {
            return new MobData(this);
        }
    }

}
