/*
 * Holds one user-metric record, a named double value with tags, as an immutable Wire protobuf
 * message of nine tagged fields, together with a Builder that creates it. Values are set on the
 * Builder through its public fields or chained setters; build() hands them to the public
 * constructor and then registers the builder with the Message base. Only tags is routed through
 * immutableCopyOf. equals and hashCode use all nine fields, and the computed hash is cached in the
 * inherited hashCode field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 用户指标数据
 */
public final class UserMetric extends Message {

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
     * 指标名称
     */
    public static final String DEFAULT_METRIC_NAME = "";
    /**
     * 指标值
     */
    public static final Double DEFAULT_METRIC_VALUE = 0.0;
    /**
     * 用户自定义标签
     */
    public static final List<MapFieldEntry> DEFAULT_TAGS = Collections.emptyList();
    /**
     * Neither constructor substitutes these defaults, so any field the Builder leaves unset is
     * null in the message.
     */
    public static final Integer DEFAULT_REALTIME = 0;

    /**
     * Stores every argument as given except tags, which passes through immutableCopyOf; the
     * remaining values are immutable wrapper and String objects.
     */
    public UserMetric(Long sequence, Long ts, Long sid, Long pvid, String page,
            String metric_name, Double metric_value, List<MapFieldEntry> tags, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.metric_name = metric_name;
        this.metric_value = metric_value;
        this.tags = immutableCopyOf(tags);
        this.realtime = realtime;
    }

    /**
     * The public constructor runs first so all final fields are set before setBuilder gives the
     * builder to the base class.
     */
    private UserMetric(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page,
                builder.metric_name, builder.metric_value, builder.tags, builder.realtime);
        setBuilder(builder);
    }

    /**
     * Tag numbers are the field identity in encoded data and must stay stable; UINT64 values above
     * Long.MAX_VALUE show up here as negative Longs.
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
    public final String metric_name;

    /**
     * DOUBLE maps to a boxed Double, so an unset value is null rather than 0.0.
     */
    @ProtoField(tag = 7, type = Datatype.DOUBLE)
    public final Double metric_value;

    @ProtoField(tag = 8, messageType = MapFieldEntry.class, label = Label.REPEATED)
    public final List<MapFieldEntry> tags;

    /**
     * UINT32 stored in a signed Integer; values above Integer.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 9, type = Datatype.UINT32)
    public final Integer realtime;

    /**
     * Field-by-field comparison in declaration order, ending at the first mismatch; the final
     * class makes instanceof an exact type check.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserMetric)) return false;
        UserMetric o = (UserMetric) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(metric_name, o.metric_name)
                && equals(metric_value, o.metric_value)
                && equals(tags, o.tags)
                && equals(realtime, o.realtime);
    }

    /**
     * Folds the nine field hashes as result * 37 + next, with int overflow wrapping; a null scalar
     * adds 0 and a null tags list adds 1, matching an empty List's hash. Example: all scalars null
     * and tags empty gives 0 through metric_value, then 1, then 37 after realtime.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero doubles as not yet computed, so a true hash of 0 is recomputed on each call;
        // caching works only because the fields are final.
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (metric_name != null ? metric_name.hashCode() : 0);
            // Double.hashCode depends on the bit pattern, so 0.0 and -0.0 give different hashes.
            result = result * 37 + (metric_value != null ? metric_value.hashCode() : 0);
            result = result * 37 + (tags != null ? tags.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * build() may be called repeatedly, each time producing a new message from the builder's
     * current values.
     */
    public static final class Builder extends Message.Builder<UserMetric> {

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
         * 指标名称
         */
        public String metric_name;
        /**
         * 指标值
         */
        public Double metric_value;
        /**
         * 用户自定义标签
         */
        public List<MapFieldEntry> tags;
        public Integer realtime;

        public Builder() {
        }

        /**
         * A null message returns right after super(message), leaving every field null.
         */
        public Builder(UserMetric message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.metric_name = message.metric_name;
            this.metric_value = message.metric_value;
            // Only tags goes through copyOf; the other fields are immutable and shared as is.
            this.tags = copyOf(message.tags);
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

        public Builder metric_name(String metric_name) {
            this.metric_name = metric_name;
            return this;
        }

        public Builder metric_value(Double metric_value) {
            this.metric_value = metric_value;
            return this;
        }

        public Builder tags(List<MapFieldEntry> tags) {
            // Assigning the public tags field directly skips this element check.
            this.tags = checkForNulls(tags);
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public UserMetric build() {
            return new UserMetric(this);
        }
    }

}
