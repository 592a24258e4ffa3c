/*
 * Defines an immutable Wire protobuf message that records one page visit. It holds sequence,
 * timestamp, session and page identifiers, the identifiers of the preceding page, a duration,
 * repeated key-value extra data and a realtime number. A Builder gathers fields through chained
 * setters, and build() hands it to the private constructor, which delegates to the public one and
 * then registers the builder with the Message base. equals and hashCode cover all ten fields in
 * declaration order, and the hash is computed once and then cached.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 访问统计对象
 */
public final class PageView extends Message {

	private static final long serialVersionUID = 0L;
    
    /**
     * The constructors never read these defaults, so any field left unset on the builder stays
     * null.
     */
    public static final Long DEFAULT_SEQUENCE = 0L;

    public static final Long DEFAULT_TS = 0L;

    public static final Long DEFAULT_SID = 0L;
    
    public static final Long DEFAULT_PVID =	0L;
    
    public static final String DEFAULT_PAGE = "";
    
    public static final Long DEFAULT_PREVPVID = 0L;

    public static final String DEFAULT_PREVPAGE = "";
    
    public static final Long DEFAULT_DURATION = 0L;
    
    public static final List<MapFieldEntry> DEFAULT_EXTRA_DATA = Collections.emptyList();
	
    public static final Integer DEFAULT_REALTIME = 0; 

    /**
     * Tags are the field numbers on the wire, so changing one breaks decoding of already encoded
     * visits. UINT64 fields such as sequence, pvid, prevpvid and duration read as negative when
     * the unsigned value exceeds Long.MAX_VALUE.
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
     * 	页面标识
     */
    @ProtoField(tag = 5, type = STRING)
    public final String page;
    
    /**
     * 	上一页面id
     */
    @ProtoField(tag = 6, type = UINT64)
    public final Long prevpvid;
    
    /**
     * 上一页面标识
     */
    @ProtoField(tag = 7, type = STRING)
    public final String prevpage;
    
    /**
     * 页面停留时间
     */
    @ProtoField(tag = 8, type = UINT64)
    public final Long duration;

    /**
     * 附加标签信息
     */
    @ProtoField(tag = 9, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;
    
    /**
     * This is a UINT32 held in an Integer, so unsigned values beyond Integer.MAX_VALUE read as
     * negative.
     */
    @ProtoField(tag = 10, type = UINT32)
    public final Integer realtime;

    /**
     * Delegating first keeps all field assignment in the public constructor; setBuilder runs after
     * every final field is set.
     */
    private PageView(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.prevpvid, builder.prevpage, builder.duration, builder.extra_data, builder.realtime);
        setBuilder(builder);
    }

    /**
     * Stores the arguments without null checks. The parameter extraData fills the extra_data field
     * through immutableCopyOf.
     */
    public PageView(Long sequence, Long ts, Long sid, Long pvid, String page, Long prevpvid, String prevpage, Long duration, List<MapFieldEntry> extraData, Integer realtime) {
    	this.sequence = sequence;
    	this.ts = ts;
    	this.sid = sid;
    	this.pvid = pvid;
        this.page = page;
        this.prevpvid = prevpvid;
        this.prevpage = prevpage;
        this.duration = duration;
        this.extra_data = immutableCopyOf(extraData);
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PageView)) return false;
        PageView o = (PageView) other;
        // Compares the ten fields in declaration order and returns false at the first mismatch.
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(prevpvid, o.prevpvid)
                && equals(prevpage, o.prevpage)
                && equals(duration, o.duration)
                && equals(extra_data, o.extra_data)
                && equals(realtime, o.realtime);
    }

    @Override
    public int hashCode() {
        // Zero also marks the hash as not yet computed, so a visit whose fields combine to 0 is
        // rehashed on every call. The final fields keep any cached value valid.
        int result = hashCode;
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            // Each step is the previous result times 37 plus the next field's hash. For example,
            // sequence 1 and ts 1 give 1*37+1 = 38, and overflow wraps.
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (prevpvid != null ? prevpvid.hashCode() : 0);
            result = result * 37 + (prevpage != null ? prevpage.hashCode() : 0);
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            // A null extra_data adds 1, the same as an empty list's List.hashCode, while null
            // scalar fields add 0.
            result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<PageView> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public Long prevpvid;
        public String prevpage;
        public Long duration;
        public List<MapFieldEntry> extra_data;
        public Integer realtime;

        public Builder() {
        }

        /**
         * Copies an existing visit into a builder for modification. A null message leaves every
         * builder field null.
         */
        public Builder(PageView message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.prevpvid = message.prevpvid;
            this.prevpage = message.prevpage;
            this.duration = message.duration;
            // Only the list goes through copyOf; the scalar values are immutable boxed values and
            // are shared.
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
        
        /**
         * The setters from here on name their parameter value but work like the others: they
         * assign the field and return this for chaining.
         */
        public Builder pvid(Long value) {
        	this.pvid = value;
        	return this;
        }

        public Builder page(String value) {
            this.page = value;
            return this;
        }
        
        public Builder prevpvid(Long value) {
        	this.prevpvid = value;
        	return this;
        }

        public Builder prevpage(String value) {
            this.prevpage = value;
            return this;
        }
        
        public Builder duration(Long value) {
        	this.duration = value;
        	return this;
        }

        /**
         * checkForNulls rejects a list that contains a null entry, so the error surfaces when the
         * list is set.
         */
        public Builder extra_data(List<MapFieldEntry> extra_data) {
            this.extra_data = checkForNulls(extra_data);
            return this;
        }

        public Builder realtime(Integer realtime) {
        	this.realtime = realtime;
        	return this;
        }

        @Override
        public PageView build() {
            // No field is validated here, and any of the ten may be null in the built visit.
            return new PageView(this);
        }
    }
}
