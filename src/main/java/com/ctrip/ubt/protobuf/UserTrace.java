/*
 * Holds one user-trace record, identified by a trace code, as an immutable Wire protobuf message
 * of eight tagged fields, along with a Builder that creates it. Callers set values on the Builder
 * through its public fields or chained setters; build() passes them to the public constructor,
 * then setBuilder registers the builder with the Message base. extra_data is the only field sent
 * through immutableCopyOf. equals and hashCode cover all eight fields, and the hash is cached
 * after its first computation.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 用户轨迹数据
 */
public final class UserTrace extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * 数据顺序
     */
    public static final Long DEFAULT_SEQUENCE = 0L;
    /**
     * 发生时间
     */
    public static final Long DEFAULT_TS = 0L;
    /**
     * sessionid
     */
    public static final Long DEFAULT_SID = 0L;
    /**
     * 页面pageviewid
     */
    public static final Long DEFAULT_PVID = 0L;
    /**
     * 当前页面
     */
    public static final String DEFAULT_PAGE = "";
    /**
     * trace标识码
     */
    public static final String DEFAULT_TRACE_CODE = "";
    /**
     * 用户自定义数据
     */
    public static final List<MapFieldEntry> DEFAULT_EXTRA_DATA = Collections.emptyList();
    /**
     * The constructors never apply these defaults, so unset fields arrive in the message as null.
     */
    public static final Integer DEFAULT_REALTIME = 0;

    /**
     * Every argument is stored as given except extra_data, which passes through immutableCopyOf.
     */
    public UserTrace(Long sequence, Long ts, Long sid, Long pvid, String page, String trace_code,
            List<MapFieldEntry> extra_data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.trace_code = trace_code;
        this.extra_data = immutableCopyOf(extra_data);
        this.realtime = realtime;
    }

    /**
     * Runs the public constructor before setBuilder so the final fields are assigned first.
     */
    private UserTrace(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page,
                builder.trace_code, builder.extra_data, builder.realtime);
        setBuilder(builder);
    }

    /**
     * Tags must stay stable for already-encoded data to decode; UINT64 values above Long.MAX_VALUE
     * read back as negative Longs.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long sequence;

    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long ts;

    @ProtoField(tag = 3, type = Datatype.UINT64)
    public final Long sid;

    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long pvid;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String page;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String trace_code;

    @ProtoField(tag = 7, messageType = MapFieldEntry.class, label = Label.REPEATED)
    public final List<MapFieldEntry> extra_data;

    /**
     * UINT32 held in a signed Integer, so large unsigned values appear negative.
     */
    @ProtoField(tag = 8, type = Datatype.UINT32)
    public final Integer realtime;

    /**
     * Compares the eight fields in declaration order and stops at the first difference.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserTrace)) return false;
        UserTrace o = (UserTrace) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(trace_code, o.trace_code)
                && equals(extra_data, o.extra_data)
                && equals(realtime, o.realtime);
    }

    /**
     * Same result * 37 + next fold over the eight fields, with int overflow wrapping; a null list
     * adds 1 like an empty one. Example: all scalars null and extra_data empty gives 0 through
     * trace_code, then 1, then 37 after realtime.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means not yet computed, so a real hash of 0 is recomputed on every call.
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (trace_code != null ? trace_code.hashCode() : 0);
            result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Each build() call makes a fresh message from the current field values, so the builder stays
     * reusable.
     */
    public static final class Builder extends Message.Builder<UserTrace> {

        /**
         * 数据顺序
         */
        public Long sequence;
        /**
         * 发生时间
         */
        public Long ts;
        /**
         * sessionid
         */
        public Long sid;
        /**
         * 页面pageviewid
         */
        public Long pvid;
        /**
         * 当前页面
         */
        public String page;
        /**
         * trace标识码
         */
        public String trace_code;
        /**
         * 用户自定义数据
         */
        public List<MapFieldEntry> extra_data;
        public Integer realtime;

        public Builder() {
        }

        public Builder(UserTrace message) {
            super(message);
            // A null message leaves all fields null after the super call.
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.trace_code = message.trace_code;
            // The list is the only field copied through copyOf; the others are immutable and
            // shared.
            this.extra_data = copyOf(message.extra_data);
            this.realtime = message.realtime;
        }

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

        public Builder trace_code(String trace_code) {
            this.trace_code = trace_code;
            return this;
        }

        public Builder extra_data(List<MapFieldEntry> extra_data) {
            // Only this setter checks the elements; writing the public extra_data field directly
            // skips the check.
            this.extra_data = checkForNulls(extra_data);
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public UserTrace build() {
            return new UserTrace(this);
        }
    }

}
