/*
 * Holds the lists that make up one work view (own, received, copied and draft reports, schedules,
 * system notices, travel expense books, expense details and business bills) and can produce a deep
 * copy of them. Each list is set and read through plain accessors and may be null. clone() builds
 * a fresh ArrayList per list, filling it with each element's own clone(). It then puts those lists
 * into a shallow copy, so editing the copy's lists or elements leaves this instance's lists and
 * elements untouched.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作实体，包含各种需要处理的列表
 */
public class Work implements Cloneable {

    /**
     * The four report lists share the SearchReport type and are told apart only by which field
     * holds them; any of them may be null until set.
     */
    private List<SearchReport> myWorkReports; // 我的工作
    private List<SearchReport> sendToMeReports; // 发给我的工作
    private List<SearchReport> copyToMeReports; // 抄送给我的工作
    private List<SearchReport> saveWorkReports; // 草稿箱

    private List<Schedule> schedules; // 日程安排
    private List<SystemNotice> notices; // 系统消息

    // 差旅报销单
    private List<TravelBook> travelBookBeans;
    // 报销单
    private List<ExpensesDetail> billboks;
    // 业务单
    private List<BusinessBillList> billinfo;

    public List<SearchReport> getMyWorkReports() {
        return myWorkReports;
    }

    public void setMyWorkReports(List<SearchReport> myWorkReports) {
        this.myWorkReports = myWorkReports;
    }

    public List<SearchReport> getSendToMeReports() {
        return sendToMeReports;
    }

    public void setSendToMeReports(List<SearchReport> sendToMeReports) {
        this.sendToMeReports = sendToMeReports;
    }

    public List<SearchReport> getCopyToMeReports() {
        return copyToMeReports;
    }

    public void setCopyToMeReports(List<SearchReport> copyToMeReports) {
        this.copyToMeReports = copyToMeReports;
    }

    public List<SearchReport> getSaveWorkReports() {
        return saveWorkReports;
    }

    public void setSaveWorkReports(List<SearchReport> saveWorkReports) {
        this.saveWorkReports = saveWorkReports;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public List<SystemNotice> getNotices() {
        return notices;
    }

    public void setNotices(List<SystemNotice> notices) {
        this.notices = notices;
    }

    public List<TravelBook> getTravelBookBeans() {
        return travelBookBeans;
    }

    public void setTravelBookBeans(List<TravelBook> travelBookBeans) {
        this.travelBookBeans = travelBookBeans;
    }

    public List<ExpensesDetail> getBillboks() {
        return billboks;
    }

    public void setBillboks(List<ExpensesDetail> billboks) {
        this.billboks = billboks;
    }

    public List<BusinessBillList> getBillinfo() {
        return billinfo;
    }

    public void setBillinfo(List<BusinessBillList> billinfo) {
        this.billinfo = billinfo;
    }

    @Override
    public Work clone() {
        try {
            // All nine copies are built before super.clone() so each one can simply replace the
            // matching field on the shallow copy below.
            List<SearchReport> myWorkReportsclone = new ArrayList<>();
            if (myWorkReports != null) {
                // Each element is cloned on its own, so the copy shares no report objects with
                // this instance, not just no list objects.
                for (SearchReport searchReport : myWorkReports) {
                    myWorkReportsclone.add(searchReport.clone());
                }
            }
            List<SearchReport> sendToMeReportsclone = new ArrayList<>();
            if (sendToMeReports != null) {
                for (SearchReport searchReport : sendToMeReports) {
                    sendToMeReportsclone.add(searchReport.clone());
                }
            }
            // The variable name copyToMMeReportsclone is used as it stands below, where it goes to
            // setCopyToMeReports.
            List<SearchReport> copyToMMeReportsclone = new ArrayList<>();
            if (copyToMeReports != null) {
                for (SearchReport searchReport : copyToMeReports) {
                    copyToMMeReportsclone.add(searchReport.clone());
                }
            }
            List<SearchReport> saveWorkReportsclone = new ArrayList<>();
            if (saveWorkReports != null) {
                for (SearchReport searchReport : saveWorkReports) {
                    saveWorkReportsclone.add(searchReport.clone());
                }
            }
            List<Schedule> schedulesclone = new ArrayList<>();
            if (schedules != null) {
                for (Schedule schedule : schedules) {
                    schedulesclone.add(schedule.clone());
                }
            }
            List<SystemNotice> noticesclone = new ArrayList<>();
            if (notices != null) {
                for (SystemNotice systemNotice : notices) {
                    noticesclone.add(systemNotice.clone());
                }
            }
            List<TravelBook> travelBookBeansclone = new ArrayList<>();
            if (travelBookBeans != null) {
                for (TravelBook travelBook : travelBookBeans) {
                    travelBookBeansclone.add(travelBook.clone());
                }
            }
            List<ExpensesDetail> billboksclone = new ArrayList<>();
            if (billboks != null) {
                for (ExpensesDetail expensesDetail : billboks) {
                    billboksclone.add(expensesDetail.clone());
                }
            }
            List<BusinessBillList> billinfoclone = new ArrayList<>();
            if (billinfo != null) {
                for (BusinessBillList businessBillList : billinfo) {
                    billinfoclone.add(businessBillList.clone());
                }
            }
            // super.clone() copies field references only, so at this point every list field of
            // work still points at this instance's lists. The nine setters that follow swap in the
            // copied lists.
            Work work = (Work) super.clone();
            work.setMyWorkReports(myWorkReportsclone);
            work.setSaveWorkReports(saveWorkReportsclone);
            work.setSendToMeReports(sendToMeReportsclone);
            work.setCopyToMeReports(copyToMMeReportsclone);
            work.setSchedules(schedulesclone);
            work.setNotices(noticesclone);
            work.setTravelBookBeans(travelBookBeansclone);
            work.setBillboks(billboksclone);
            work.setBillinfo(billinfoclone);
            return work;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
