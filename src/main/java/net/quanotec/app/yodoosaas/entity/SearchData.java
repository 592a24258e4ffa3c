/*
 * Mutable row: setters fill the type, the untyped source, the nickname and the content, isWork
 * sorts rows by their type, and clone gives a shallow copy of a row.
 */
package net.quanotec.app.yodoosaas.entity;

/** A row of the search results: a source object with the name and text it is matched on. */
public class SearchData implements Cloneable {
    private DataType dataType;
    /**
     * Typed as Object, so readers cast it according to dataType; a cast that does not match fails
     * at run time with ClassCastException.
     */
    private Object source;
    private String nickname;
    private String content;

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Work rows (reports, schedules, notices, trips, expenses, bills) are shown without matching. */
    public boolean isWork() {
        // A null dataType compares false on every ==, so an untyped row counts as not work;
        // Header, More, Message and Contact also give false.
        return dataType == DataType.Report || dataType == DataType.Schedule
                || dataType == DataType.Notice || dataType == DataType.Travel
                || dataType == DataType.Expenses || dataType == DataType.Bill;
    }

    /**
     * Shallow copy: the clone points at the same source object, so changes made through one row's
     * source show in the other.
     */
    @Override
    public SearchData clone() {
        try {
            return (SearchData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Kind of a result row; Header and More are the group title and "more" rows. */
    public enum DataType {
        /**
         * Ordinals follow this order, Header 0 through Bill 9, so reordering the constants changes
         * every ordinal after the move.
         */
        Header, More, Message, Contact, Schedule, Report, Notice, Travel, Expenses, Bill
    }
}
