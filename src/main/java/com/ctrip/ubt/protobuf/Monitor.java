/*
 * Defines an immutable Wire protobuf message that holds one metric sample: a named numeric value
 * with sequence, timestamp, session and page identifiers, a list of key-value tags and a realtime
 * number. Callers fill a Builder with chained setters and call build(). build() hands the builder
 * to the private constructor, which delegates to the public one, so both ways of constructing
 * assign fields the same way. equals compares all nine fields, and hashCode combines them in the
 * same order and caches the result in the inherited hashCode field.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 监控统计指标
 */
public final class Monitor extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructors never read these defaults, so a field left unset on the builder stays null
	 * in the built message.
	 */
	public static final Long DEFAULT_SEQUENCE = 0L;
	
	public static final Long DEFAULT_TS = 0L;
	
	public static final Long DEFAULT_SID = 0L;
	
	public static final Long DEFAULT_PVID = 0L;

	public static final String DEFAULT_PAGE = "";
	
	public static final String DEFAULT_METRIC_NAME = "";

	public static final Double DEFAULT_METRIC_VALUE = 0D;
	
	public static final List<MapFieldEntry> DEFAULT_TAGS = Collections.emptyList(); 
	
	public static final Integer DEFAULT_REALTIME = 0; 

    /**
     * Tag numbers are the protobuf field numbers on the wire, so renumbering or reusing one makes
     * already encoded data decode into the wrong field. A UINT64 value above Long.MAX_VALUE comes
     * back negative in this Long.
     */
    @ProtoField(tag = 1, type = UINT64)
    public final Long sequence;

    /**
     * Unix时间戳
     */
    @ProtoField(tag = 2, type = UINT64)
    public final Long ts;

    /**
     * 会话id
     */
    @ProtoField(tag = 3, type = UINT64)
    public final Long sid;
    
    /**
     * 页面id
     */
    @ProtoField(tag = 4, type = UINT64)
    public final Long pvid;
    
    /**
     * 页面标识
     */
    @ProtoField(tag = 5, type = STRING)
    public final String page;

    /**
     * 名称
     */
    @ProtoField(tag = 6, type = STRING)
    public final String metric_name;

    /**
     * 数值
     */
    @ProtoField(tag = 7, type = DOUBLE)
    public final Double metric_value;
    
    /**
     * 文本标签信息
     */
    @ProtoField(tag = 8, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> tags;
    
    /**
     * This is a UINT32 held in an Integer, so unsigned values above Integer.MAX_VALUE read as
     * negative.
     */
    @ProtoField(tag = 9, type = UINT32)
    public final Integer realtime;

    /**
     * Runs the public constructor first, so field assignment lives in one place, and only then
     * hands the builder to the Message base through setBuilder.
     */
    private Monitor(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.metric_name, builder.metric_value, builder.tags, builder.realtime);
        setBuilder(builder);
    }

    /**
     * Nothing is null-checked: each argument is stored as given, except tags, which goes through
     * immutableCopyOf.
     */
    public Monitor(Long sequence, Long ts, Long sid, Long pvid, String page, String metricName, Double metricValue, List<MapFieldEntry> tags, Integer realtime) {
    	this.sequence = sequence;
    	this.ts = ts;
    	this.sid = sid;
    	this.pvid = pvid;
        this.page = page;
        this.metric_name = metricName;
        this.metric_value = metricValue;
        this.tags = immutableCopyOf(tags);
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Monitor)) return false;
        Monitor o = (Monitor) other;
        // Each helper call compares one pair of fields, and the chain stops at the first mismatch.
        // A null or non-Monitor argument has already returned false.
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

    @Override
    public int hashCode() {
        // Zero also means "not yet computed", so a message whose fields combine to exactly 0 is
        // recomputed on every call. Because the fields are final, a cached value never goes stale.
        int result = hashCode;
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            // Each step multiplies by 37 and adds the next field's hash. For example, sequence 2
            // and ts 3 give 2*37+3 = 77 before sid is added, and int overflow wraps silently.
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (metric_name != null ? metric_name.hashCode() : 0);
            result = result * 37 + (metric_value != null ? metric_value.hashCode() : 0);
            // A null list adds 1, which equals List.hashCode of an empty list, so null and empty
            // tags hash alike. Null scalar fields add 0.
            result = result * 37 + (tags != null ? tags.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Monitor> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public String metric_name;
        public Double metric_value;
        public List<MapFieldEntry> tags;
        public Integer realtime;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing message so a caller can change a few fields and build a
         * new message. A null message leaves every builder field null.
         */
        public Builder(Monitor message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.metric_name = message.metric_name;
            this.metric_value = message.metric_value;
            // Only the list goes through copyOf; the scalar fields are immutable boxed values and
            // are shared directly.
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

        /**
         * checkForNulls throws on a null element, so a bad tag list fails when it is set rather
         * than later.
         */
        public Builder tags(List<MapFieldEntry> tags) {
            this.tags = checkForNulls(tags);
            return this;
        }

        public Builder realtime(Integer realtime) {
        	this.realtime = realtime;
        	return this;
        }

        @Override
        public Monitor build() {
            // No validation happens here, and any field may still be null.
            return new Monitor(this);
        }
    }
}
