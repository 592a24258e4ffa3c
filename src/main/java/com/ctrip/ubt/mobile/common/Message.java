/*
 * Queue item for one outgoing record. It carries a type name and numeric type id, a format
 * version, a priority and either a protobuf SubPack or UBTData payload, plus bookkeeping fields
 * for storage id, expiry, retry count and compression. Ordering uses offerTime alone, earliest
 * first, so a sorted or priority collection of Messages yields them in offer order regardless of
 * their priority field.
 */
package com.ctrip.ubt.mobile.common;

public class Message implements Comparable<Message> {

    /**
     * Marked transient, so Java serialization and serializers that honor the modifier omit it;
     * within this class it only drives compareTo.
     */
    private transient long offerTime;
    private int compress;
    private long expireTime;
    private int ext;
    private long id;
    private String remark;
    private int retry;
    private UBTData ubtData;
    private String version;
    private String type;
    private int typeId;
    private short priority;
    private com.ctrip.ubt.protobuf.Package.SubPack subPack;

    public Message() {

    }

    /**
     * Leaves priority and offerTime at 0 and subPack null, so these messages sort ahead of any
     * message offered with a real time.
     */
    public Message(String type, int typeId , String version) {
        super();
        this.type = type;
        this.version = version;
        this.typeId = typeId;
    }

    /**
     * Sets offerTime at construction so the message orders by it in compareTo alongside its
     * SubPack payload.
     */
    public Message(String type, int typeId, String version, short priority, long offerTime, com.ctrip.ubt.protobuf.Package.SubPack subPack) {
        this.type = type;
        this.typeId = typeId;
        this.version = version;
        this.priority = priority;
        this.offerTime = offerTime;
        this.subPack = subPack;
    }

    // 按offerTime升序比较
    @Override
    public int compareTo(Message another) {

        // Compares explicitly instead of subtracting, which could overflow for far-apart long
        // values and flip the sign. Equal offerTimes return 0, so a TreeSet would treat two such
        // messages as duplicates and keep only one.
        long offerTime = getOfferTime();
        long anotherOfferTime = another.getOfferTime();

        if (offerTime < anotherOfferTime) {
            return -1;
        } else if (offerTime == anotherOfferTime) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getCompress() {
        return compress;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getExt() {
        return ext;
    }

    public long getId() {
        return id;
    }

    public long getOfferTime() {
        return offerTime;
    }

    public short getPriority() {
        return priority;
    }

    public String getRemark() {
        return remark;
    }

    public int getRetry() {
        return retry;
    }

    public com.ctrip.ubt.protobuf.Package.SubPack getSubPack() {
        return subPack;
    }

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public UBTData getUbtData() {
        return ubtData;
    }

    public String getVersion() {
        return version;
    }

    public void setCompress(int compress) {
        this.compress = compress;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExt(int ext) {
        this.ext = ext;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOfferTime(long offerTime) {
        this.offerTime = offerTime;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public void setSubPack(com.ctrip.ubt.protobuf.Package.SubPack subPack) {
        this.subPack = subPack;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setUbtData(UBTData ubtData) {
        this.ubtData = ubtData;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
