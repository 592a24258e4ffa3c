/*
 * Holds one user-behaviour record as an immutable Wire protobuf message with ten tagged fields,
 * and a mutable Builder that produces it. A caller fills the Builder's public fields or chains its
 * setters, then build() passes every field to the public constructor and registers the builder
 * with the Message base through setBuilder. extra_data is the only field routed through
 * immutableCopyOf. equals and hashCode both cover all ten fields, and the hash is cached in the
 * base class's hashCode field after its first computation.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 用户行为数据
 */
public final class UserAction extends Message {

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
     * 行为标识
     */
    public static final String DEFAULT_ACTION_CODE = "";
    /**
     * 用户自定义数据
     */
    public static final List<MapFieldEntry> DEFAULT_EXTRA_DATA = Collections.emptyList();
    /**
     * Neither constructor applies the DEFAULT_ constants, so a field left unset in the Builder
     * reaches the message as null and readers decide whether to fall back to these values.
     */
    public static final String DEFAULT_TARGET = "";
    public static final String DEFAULT_CATEGORY = "";
    public static final Integer DEFAULT_REALTIME = 0;

    /**
     * Assigns each argument as given except extra_data, which goes through immutableCopyOf; the
     * other values are immutable Long, String and Integer objects, so sharing them is harmless.
     */
    public UserAction(Long sequence, Long ts, Long sid, Long pvid, String page, String action_code,
            List<MapFieldEntry> extra_data, String target, String category, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.action_code = action_code;
        this.extra_data = immutableCopyOf(extra_data);
        this.target = target;
        this.category = category;
        this.realtime = realtime;
    }

    /**
     * Delegates to the public constructor first so every final field is assigned before setBuilder
     * hands the builder to the Message base.
     */
    private UserAction(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page,
                builder.action_code, builder.extra_data, builder.target, builder.category,
                builder.realtime);
        setBuilder(builder);
    }

    /**
     * Tag numbers identify fields in the encoded bytes, so changing or reusing one breaks decoding
     * of data already written; UINT64 is held in a signed Long, so values above Long.MAX_VALUE
     * read back as negative.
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
    public final String action_code;

    /**
     * Repeated field: each MapFieldEntry in the list is encoded as its own tag-7 entry, in list
     * order.
     */
    @ProtoField(tag = 7, messageType = MapFieldEntry.class, label = Label.REPEATED)
    public final List<MapFieldEntry> extra_data;

    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String target;

    @ProtoField(tag = 9, type = Datatype.STRING)
    public final String category;

    /**
     * UINT32 is held in a signed Integer, so values above Integer.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 10, type = Datatype.UINT32)
    public final Integer realtime;

    /**
     * Compares field by field in declaration order and stops at the first mismatch; which builder
     * made either message plays no part, and since the class is final the instanceof test is an
     * exact type check.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserAction)) return false;
        UserAction o = (UserAction) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(action_code, o.action_code)
                && equals(extra_data, o.extra_data)
                && equals(target, o.target)
                && equals(category, o.category)
                && equals(realtime, o.realtime);
    }

    /**
     * Folds the ten field hashes as result * 37 + next, with int overflow wrapping silently; a
     * null scalar adds 0 and a null list adds 1, the same as an empty List's hash. Example: all
     * scalars null and extra_data empty gives 0 up to action_code, then 1, then 37, 1369 and 50653
     * after target, category and realtime.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means not yet computed, so a message whose real hash is 0 recomputes on every call;
        // caching is sound only because every field is final.
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (action_code != null ? action_code.hashCode() : 0);
            result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
            result = result * 37 + (target != null ? target.hashCode() : 0);
            result = result * 37 + (category != null ? category.hashCode() : 0);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Each build() call creates a new message from the fields' current values, so the builder can
     * be changed and reused afterwards.
     */
    public static final class Builder extends Message.Builder<UserAction> {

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
         * 行为标识
         */
        public String action_code;
        /**
         * 用户自定义数据
         */
        public List<MapFieldEntry> extra_data;
        public String target;
        public String category;
        public Integer realtime;

        public Builder() {
        }

        /**
         * Starts from an existing message; a null message returns early and leaves every field
         * null, as the no-argument constructor does.
         */
        public Builder(UserAction message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.action_code = message.action_code;
            // The list is the only field passed through copyOf; the rest are immutable values
            // shared directly.
            this.extra_data = copyOf(message.extra_data);
            this.target = message.target;
            this.category = message.category;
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

        public Builder action_code(String action_code) {
            this.action_code = action_code;
            return this;
        }

        public Builder extra_data(List<MapFieldEntry> extra_data) {
            // The element check runs only in this setter, so assigning the public extra_data field
            // directly bypasses it.
            this.extra_data = checkForNulls(extra_data);
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public UserAction build() {
            return new UserAction(this);
        }
    }

}
