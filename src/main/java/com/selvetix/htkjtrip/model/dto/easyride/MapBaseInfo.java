/*
 * Gathers the state behind a map view of one order: numeric and flag defaults, two order number
 * fields, and references to nested beans for car data, sites, waiting replies, progress requests
 * and prior authorisation. Callers fill it by setting the nested beans one by one. No setter
 * checks, copies or cross-checks a value, and getters hand back the same nested objects, so a
 * change made through a returned bean shows up here.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

import java.util.HashMap;

public class MapBaseInfo {
    /**
     * Several fields have non-zero defaults: mapFrame and Status start at 1 and backToRoot at
     * true, so a freshly built object differs from an all-zero one. deltaHB is kept as the text
     * "4000" rather than a number.
     */
    private int mapFrame = 1;
    private ProgressFetchBean progressFetch;
    private ProgressCancelBean progressCancel;
    private String progressOut;
    private String deltaHB = "4000";
    private boolean reverse;
    private MultipleThreadInfo multipleThread;
    private boolean backToRoot = true;
    private boolean isFromCRN;
    /**
     * OrderNumber and orderNumber are separate fields that differ only in case. setOrderNumber and
     * getOrderNumber use the first, setorderNumber and getoderNumber the second, so writing one
     * leaves the other unchanged.
     */
    private String OrderNumber;
    private String orderNumber;
    private CancelTipInfo Cancel;
    private int Status = 1;
    private CarBaseInfo BaseInfo;
    private SiteInfo SiteInfo;
    private WaitReplyInfo WaitReply;
    /**
     * Raw HashMap with no key or value types, so entries come back as Object and callers must cast
     * them.
     */
    private HashMap CarList;
    private boolean IsRedraw;
    private PriorAuthInfo priorAuth;

    /**
     * Security and IsRedraw default to false; IsRedraw is reached through isRedraw and setRedraw.
     */
    private boolean Security;

    public boolean isFromCRN() {
        return isFromCRN;
    }

    /**
     * Writes the capitalised OrderNumber field; getoderNumber still returns whatever
     * setorderNumber last stored.
     */
    public void setOrderNumber(String orderNumber) {
        this.OrderNumber = orderNumber;
    }

    /**
     * Reads the lowercase orderNumber field, which only setorderNumber fills. It stays null if
     * only setOrderNumber was called.
     */
    public String getoderNumber(){
        return orderNumber;
    }
    public SiteInfo getSiteInfo() {
        return SiteInfo;
    }

    public WaitReplyInfo getWaitReply() {
        return WaitReply;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public void setorderNumber(String orderNumber){
        this.orderNumber = orderNumber;
    }
    public HashMap getCarList() {
        return CarList;
    }

    public int getStatus() {
        return Status;
    }

    public MultipleThreadInfo getMultipleThread() {
        return multipleThread;
    }

    public String getDeltaHB() {
        return deltaHB;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public int getMapFrame() {
        return mapFrame;
    }

    public ProgressFetchBean getProgressFetch() {
        return progressFetch;
    }

    public ProgressCancelBean getProgressCancel() {
        return progressCancel;
    }

    public String getProgressOut() {
        return progressOut;
    }

    public boolean isBackToRoot() {
        return backToRoot;
    }

    public CancelTipInfo getCancel() {
        return Cancel;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isRedraw() {
        return IsRedraw;
    }

    public boolean isSecurity() {
        return Security;
    }

    public CarBaseInfo getBaseInfo() {
        return BaseInfo;
    }

    public PriorAuthInfo getPriorAuth() {
        return priorAuth;
    }

    public void setBackToRoot(boolean backToRoot) {
        this.backToRoot = backToRoot;
    }

    public void setSiteInfo(SiteInfo siteInfo) {
        SiteInfo = siteInfo;
    }

    public void setWaitReply(WaitReplyInfo waitReply) {
        WaitReply = waitReply;
    }

    public void setBaseInfo(CarBaseInfo baseInfo) {
        BaseInfo = baseInfo;
    }

    public void setCancel(CancelTipInfo cancel) {
        Cancel = cancel;
    }

    public void setCarList(HashMap carList) {
        CarList = carList;
    }

    public void setDeltaHB(String deltaHB) {
        this.deltaHB = deltaHB;
    }

    public void setFromCRN(boolean fromCRN) {
        isFromCRN = fromCRN;
    }

    public void setMapFrame(int mapFrame) {
        this.mapFrame = mapFrame;
    }

    public void setMultipleThread(MultipleThreadInfo multipleThread) {
        this.multipleThread = multipleThread;
    }

    public void setPriorAuth(PriorAuthInfo priorAuth) {
        this.priorAuth = priorAuth;
    }

    public void setProgressCancel(ProgressCancelBean progressCancel) {
        this.progressCancel = progressCancel;
    }

    public void setProgressFetch(ProgressFetchBean progressFetch) {
        this.progressFetch = progressFetch;
    }

    public void setProgressOut(String progressOut) {
        this.progressOut = progressOut;
    }

    public void setRedraw(boolean redraw) {
        IsRedraw = redraw;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setSecurity(boolean security) {
        Security = security;
    }

    @Override
    public String toString() {
        // Prints every field, both order number fields included. Nested beans and the map appear
        // through their own toString, and null values print as null.
        return "MapBaseInfo{" +
                "mapFrame=" + mapFrame +
                ", progressFetch=" + progressFetch +
                ", progressCancel=" + progressCancel +
                ", progressOut='" + progressOut + '\'' +
                ", deltaHB='" + deltaHB + '\'' +
                ", reverse=" + reverse +
                ", multipleThread=" + multipleThread +
                ", backToRoot=" + backToRoot +
                ", isFromCRN=" + isFromCRN +
                ", OrderNumber='" + OrderNumber + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", Cancel=" + Cancel +
                ", Status=" + Status +
                ", BaseInfo=" + BaseInfo +
                ", SiteInfo=" + SiteInfo +
                ", WaitReply=" + WaitReply +
                ", CarList=" + CarList +
                ", IsRedraw=" + IsRedraw +
                ", priorAuth=" + priorAuth +
                ", Security=" + Security +
                '}';
    }
}
