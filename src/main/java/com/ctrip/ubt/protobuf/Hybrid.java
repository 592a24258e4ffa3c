/*
 * Defines an immutable protobuf message with nine optional fields: four unsigned 64-bit numbers,
 * four strings and one unsigned 32-bit number, each held as a nullable boxed value. Values arrive
 * through the nine-argument constructor or through the Builder setters. build() routes the builder
 * through the private constructor, so the builder can be attached after the fields are set. equals
 * and hashCode cover all nine fields in tag order, and the hash is cached once it is nonzero.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;

public final class Hybrid extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are the protobuf zero values for each field. A field left unset on the Builder reaches
     * the message as null, not as one of these values.
     */
    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_COMMON = "";
    public static final String DEFAULT_DATA = "";
    public static final Integer DEFAULT_REALTIME = 0;

    /**
     * UINT64 values are held in a signed Long, so numbers above Long.MAX_VALUE show up as negative
     * in Java.
     */
    @ProtoField(tag = 1, type = UINT64)
    public final Long sequence;

    @ProtoField(tag = 2, type = UINT64)
    public final Long ts;

    @ProtoField(tag = 3, type = UINT64)
    public final Long sid;

    @ProtoField(tag = 4, type = UINT64)
    public final Long pvid;

    @ProtoField(tag = 5, type = STRING)
    public final String page;

    @ProtoField(tag = 6, type = STRING)
    public final String type;

    /**
     * This field is declared as STRING, so it carries text and not an encoded Common message.
     */
    @ProtoField(tag = 7, type = STRING)
    public final String common;

    @ProtoField(tag = 8, type = STRING)
    public final String data;

    /**
     * A UINT32 value is held in a signed Integer, so values above Integer.MAX_VALUE read as
     * negative.
     */
    @ProtoField(tag = 9, type = UINT32)
    public final Integer realtime;

    private Hybrid(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.type, builder.common, builder.data, builder.realtime);
        // This call must follow this(...), because Java only allows the delegating constructor
        // call as the first statement.
        setBuilder(builder);
    }

    public Hybrid(Long sequence, Long ts, Long sid, Long pvid, String page, String type, String common, String data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.type = type;
        this.common = common;
        this.data = data;
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Hybrid)) return false;
        Hybrid o = (Hybrid) other;
        // Fields are compared in tag order, and the short-circuit && stops at the first field that
        // differs.
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(type, o.type)
                && equals(common, o.common)
                && equals(data, o.data)
                && equals(realtime, o.realtime);
    }

    @Override
    public int hashCode() {
        // A cached 0 means the hash is not yet computed. A set of fields that really hashes to 0
        // is simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            // Take sequence 1 and ts 2; the hash of a small non-negative Long equals its value.
            // The first two steps give 1 and then 1*37+2 = 39. Each later field multiplies by 37
            // in int arithmetic, which wraps silently on overflow.
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (common != null ? common.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Hybrid> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public String type;
        public String common;
        public String data;
        public Integer realtime;

        public Builder() {
        }

        public Builder(Hybrid message) {
            super(message);
            // A null source leaves every builder field null, the same as the no-argument
            // constructor.
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.type = message.type;
            this.common = message.common;
            this.data = message.data;
            this.realtime = message.realtime;
        }

        /**
         * Each setter returns this so calls can chain, for example new
         * Builder().sequence(1L).ts(2L).build().
         */
        public Builder sequence(Long sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder pvid(Long pvid) {
            this.pvid = pvid;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder common(String common) {
            this.common = common;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public Hybrid build() {
            return new Hybrid(this);
        }
    }

}
