/*
 * Carries a travel application form on top of BaseApplicationBill: start and evection city names
 * and codes, a date range and day count, cost budgets, an advance flag, two booking lists,
 * passenger ids, and flow and executor numbers. The constructor presets the inherited type to 0.
 * Every other member is a plain accessor that stores and returns what it is given, with no checks
 * or derived values.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class TravelApplicationBill extends BaseApplicationBill {
    private String startAddressCity;
    private String evectionCity;
    private List<Budget> costBudgets;
    /**
     * startDate, endDate and leaveDate are independent longs, and evectionDayNumber is not
     * computed from them, so a caller that changes the dates must update the day count too.
     */
    private long startDate;
    private long endDate;
    private long leaveDate;
    private int evectionDayNumber;
    private String evectionCityCode;
    private boolean ifAdvance;
    private String startAddressCode;
    /**
     * travelBook and travelBooks differ by one letter but hold different element types,
     * WriteOffCashAdvanceBill and NewTravelBookDTO, and neither is filled from the other.
     */
    private List<WriteOffCashAdvanceBill> travelBook;
    private List<NewTravelBookDTO> travelBooks;
    /**
     * passengerUserIds is kept as one String; nothing in this class splits or parses it.
     */
    private String passengerUserIds;
    private String id;
    private int flowId;
    private int executorId;

    public TravelApplicationBill() {
        // setType is inherited. Calling it here means a bill made with this constructor starts
        // with type 0 before any other setter runs, and a later setType call can still change it.
        setType(0);
    }

    public String getStartAddressCity() {
        return startAddressCity;
    }

    public void setStartAddressCity(String startAddressCity) {
        this.startAddressCity = startAddressCity;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public void setEvectionCity(String evectionCity) {
        this.evectionCity = evectionCity;
    }

    /**
     * List getters return the stored list itself, not a copy, so changing the list in place
     * changes this bill.
     */
    public List<Budget> getCostBudgets() {
        return costBudgets;
    }

    public void setCostBudgets(List<Budget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(long leaveDate) {
        this.leaveDate = leaveDate;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }

    public void setEvectionDayNumber(int evectionDayNumber) {
        this.evectionDayNumber = evectionDayNumber;
    }

    public String getEvectionCityCode() {
        return evectionCityCode;
    }

    public void setEvectionCityCode(String evectionCityCode) {
        this.evectionCityCode = evectionCityCode;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }

    public String getStartAddressCode() {
        return startAddressCode;
    }

    public void setStartAddressCode(String startAddressCode) {
        this.startAddressCode = startAddressCode;
    }

    public List<WriteOffCashAdvanceBill> getTravelBook() {
        return travelBook;
    }

    public void setTravelBook(List<WriteOffCashAdvanceBill> travelBook) {
        this.travelBook = travelBook;
    }

    public List<NewTravelBookDTO> getTravelBooks() {
        return travelBooks;
    }

    public void setTravelBooks(List<NewTravelBookDTO> travelBooks) {
        this.travelBooks = travelBooks;
    }

    public String getPassengerUserIds() {
        return passengerUserIds;
    }

    public void setPassengerUserIds(String passengerUserIds) {
        this.passengerUserIds = passengerUserIds;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getExecutorId() {
        return executorId;
    }

    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }

    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }
}
