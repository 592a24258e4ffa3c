/*
 * Defines an immutable protobuf message with three string fields and two repeated lists of
 * MapFieldEntry key-value pairs. It can be made through the public constructor or through the
 * nested Builder. Builder setters fill public fields, and build() hands the builder to the private
 * constructor, which delegates to the field constructor and then attaches the builder. Equality
 * and hashing cover all five fields, and the hash is cached in the inherited hashCode field after
 * the first call.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class Common extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Protobuf zero values for each field type: empty strings for the scalar fields and empty
     * lists for the repeated ones.
     */
    public static final String DEFAULT_APPID = "";
    public static final String DEFAULT_VID = "";
    public static final String DEFAULT_CID = "";
    public static final List<MapFieldEntry> DEFAULT_AGENT = Collections.emptyList();
    public static final List<MapFieldEntry> DEFAULT_CUSTVARS = Collections.emptyList();

    /**
     * Tag numbers are the field numbers written on the wire, so changing one breaks reading bytes
     * that were encoded with the old number.
     */
    @ProtoField(tag = 1, type = STRING)
    public final String appid;

    @ProtoField(tag = 2, type = STRING)
    public final String vid;

    @ProtoField(tag = 3, type = STRING)
    public final String cid;

    /**
     * A repeated message field writes each MapFieldEntry as its own tag-4 entry, so order is kept
     * and duplicate keys are allowed.
     */
    @ProtoField(tag = 4, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> agent;

    @ProtoField(tag = 5, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> custvars;

    private Common(Builder builder) {
        this(builder.appid, builder.vid, builder.cid, builder.agent, builder.custvars);
        // This call must come after this(...), because Java allows the delegating constructor call
        // only as the first statement.
        setBuilder(builder);
    }

    public Common(String appid, String vid, String cid, List<MapFieldEntry> agent, List<MapFieldEntry> custvars) {
        this.appid = appid;
        this.vid = vid;
        this.cid = cid;
        this.agent = immutableCopyOf(agent);
        this.custvars = immutableCopyOf(custvars);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Common)) return false;
        Common o = (Common) other;
        return equals(appid, o.appid)
                && equals(vid, o.vid)
                && equals(cid, o.cid)
                && equals(agent, o.agent)
                && equals(custvars, o.custvars);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash is not yet computed. If the fields really hash to 0,
        // the sum is recomputed on each call and gives the same result.
        int result = hashCode;
        if (result == 0) {
            result = appid != null ? appid.hashCode() : 0;
            result = result * 37 + (vid != null ? vid.hashCode() : 0);
            result = result * 37 + (cid != null ? cid.hashCode() : 0);
            // An absent list counts as 1, which matches an empty list's hashCode, so null and
            // empty hash alike. With all strings null and both lists empty, the steps give 0, 0,
            // 0, 1, and then 1*37+1 = 38.
            result = result * 37 + (agent != null ? agent.hashCode() : 1);
            result = result * 37 + (custvars != null ? custvars.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Common> {

        public String appid;
        public String vid;
        public String cid;
        public List<MapFieldEntry> agent;
        public List<MapFieldEntry> custvars;

        public Builder() {
        }

        public Builder(Common message) {
            super(message);
            // A null source leaves every field null, the same as the no-argument constructor.
            if (message == null) return;
            this.appid = message.appid;
            this.vid = message.vid;
            this.cid = message.cid;
            this.agent = Common.copyOf(message.agent);
            this.custvars = Common.copyOf(message.custvars);
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder agent(List<MapFieldEntry> agent) {
            this.agent = checkForNulls(agent);
            return this;
        }

        public Builder custvars(List<MapFieldEntry> custvars) {
            this.custvars = checkForNulls(custvars);
            return this;
        }

        @Override
        public Common build() {
            return new Common(this);
        }
    }

}
