/*
 * Defines an immutable protobuf message with thirteen optional fields: four unsigned 64-bit
 * numbers, five strings, three unsigned 32-bit numbers and a repeated list of MapFieldEntry
 * key-value pairs. It is filled through the Builder setters or the all-field constructor. build()
 * passes the builder to the private constructor, which delegates to that constructor and then
 * attaches the builder. equals and hashCode walk all thirteen fields in tag order, and the hash is
 * cached once it is nonzero.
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

public final class Malfunction extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are the protobuf zero values per field type. A field left unset on the Builder reaches
     * the message as null, not as one of these values.
     */
    public static final Long DEFAULT_SEQUENCE = 0L;
    public static final Long DEFAULT_TS = 0L;
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_PVID = 0L;
    public static final String DEFAULT_PAGE = "";
    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_CATEGORY = "";
    public static final String DEFAULT_MESSAGE = "";
    public static final String DEFAULT_BACKTRACE = "";
    public static final String DEFAULT_TARGET = "";
    public static final Integer DEFAULT_REPEATED = 0;
    public static final List<MapFieldEntry> DEFAULT_EXTRA_DATA = Collections.emptyList();
    public static final Integer DEFAULT_REALTIME = 0;

    /**
     * Tag numbers are the field numbers on the wire. UINT64 is held in a signed Long, so values
     * above Long.MAX_VALUE read as negative.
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

    /**
     * Here type is numeric, not a string. It is encoded as UINT32 and held in a signed Integer.
     */
    @ProtoField(tag = 6, type = UINT32)
    public final Integer type;

    @ProtoField(tag = 7, type = STRING)
    public final String category;

    /**
     * This field's name matches the parameter name in the Builder copy constructor; see the note
     * there on how the two are told apart.
     */
    @ProtoField(tag = 8, type = STRING)
    public final String message;

    @ProtoField(tag = 9, type = STRING)
    public final String backtrace;

    @ProtoField(tag = 10, type = STRING)
    public final String target;

    /**
     * This is an ordinary UINT32 number whose name happens to match the REPEATED label. The label
     * used on extra_data has nothing to do with this field.
     */
    @ProtoField(tag = 11, type = UINT32)
    public final Integer repeated;

    /**
     * Each entry is written separately under tag 12. List order is kept, and nothing prevents two
     * entries with the same key.
     */
    @ProtoField(tag = 12, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;

    @ProtoField(tag = 13, type = UINT32)
    public final Integer realtime;

    private Malfunction(Builder builder) {
        this(builder.sequence, builder.ts, builder.sid, builder.pvid, builder.page, builder.type, builder.category, builder.message, builder.backtrace, builder.target, builder.repeated, builder.extra_data, builder.realtime);
        // This call must come after this(...), because Java requires the delegating constructor
        // call as the first statement.
        setBuilder(builder);
    }

    public Malfunction(Long sequence, Long ts, Long sid, Long pvid, String page, Integer type, String category, String message, String backtrace, String target, Integer repeated, List<MapFieldEntry> extra_data, Integer realtime) {
        this.sequence = sequence;
        this.ts = ts;
        this.sid = sid;
        this.pvid = pvid;
        this.page = page;
        this.type = type;
        this.category = category;
        this.message = message;
        this.backtrace = backtrace;
        this.target = target;
        this.repeated = repeated;
        // Only extra_data goes through immutableCopyOf. The other twelve fields are immutable
        // boxed numbers or strings, so they are stored as given.
        this.extra_data = immutableCopyOf(extra_data);
        this.realtime = realtime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Malfunction)) return false;
        Malfunction o = (Malfunction) other;
        return equals(sequence, o.sequence)
                && equals(ts, o.ts)
                && equals(sid, o.sid)
                && equals(pvid, o.pvid)
                && equals(page, o.page)
                && equals(type, o.type)
                && equals(category, o.category)
                && equals(message, o.message)
                && equals(backtrace, o.backtrace)
                && equals(target, o.target)
                && equals(repeated, o.repeated)
                && equals(extra_data, o.extra_data)
                && equals(realtime, o.realtime);
    }

    @Override
    public int hashCode() {
        // A cached 0 means the hash is not yet computed. Fields that really hash to 0 are
        // recomputed on every call with the same result.
        int result = hashCode;
        if (result == 0) {
            result = sequence != null ? sequence.hashCode() : 0;
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (sid != null ? sid.hashCode() : 0);
            result = result * 37 + (pvid != null ? pvid.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (category != null ? category.hashCode() : 0);
            result = result * 37 + (message != null ? message.hashCode() : 0);
            result = result * 37 + (backtrace != null ? backtrace.hashCode() : 0);
            result = result * 37 + (target != null ? target.hashCode() : 0);
            result = result * 37 + (repeated != null ? repeated.hashCode() : 0);
            // A null list contributes 1, which matches an empty list's hashCode, so null and empty
            // give the same hash. Every other null field contributes 0.
            result = result * 37 + (extra_data != null ? extra_data.hashCode() : 1);
            result = result * 37 + (realtime != null ? realtime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Malfunction> {

        public Long sequence;
        public Long ts;
        public Long sid;
        public Long pvid;
        public String page;
        public Integer type;
        public String category;
        public String message;
        public String backtrace;
        public String target;
        public Integer repeated;
        public List<MapFieldEntry> extra_data;
        public Integer realtime;

        public Builder() {
        }

        public Builder(Malfunction message) {
            super(message);
            // A null source leaves all thirteen builder fields null, the same as the no-argument
            // constructor.
            if (message == null) return;
            this.sequence = message.sequence;
            this.ts = message.ts;
            this.sid = message.sid;
            this.pvid = message.pvid;
            this.page = message.page;
            this.type = message.type;
            this.category = message.category;
            // The parameter named message shadows the field. So message.message reads the source
            // message's field, and this.message is the builder's own field.
            this.message = message.message;
            this.backtrace = message.backtrace;
            this.target = message.target;
            this.repeated = message.repeated;
            // Only the list goes through copyOf. The scalar fields are immutable values, so the
            // builder can share them with the source.
            this.extra_data = Malfunction.copyOf(message.extra_data);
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

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder backtrace(String backtrace) {
            this.backtrace = backtrace;
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder repeated(Integer repeated) {
            this.repeated = repeated;
            return this;
        }

        public Builder extra_data(List<MapFieldEntry> extra_data) {
            // The list goes through checkForNulls before it is stored. This is the only setter in
            // this builder that does more than assign.
            this.extra_data = checkForNulls(extra_data);
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        @Override
        public Malfunction build() {
            return new Malfunction(this);
        }
    }

}
