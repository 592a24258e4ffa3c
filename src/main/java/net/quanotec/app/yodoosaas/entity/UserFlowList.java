/*
 * Holds one flow entry: flow id, organisation and position, name, status, creation date, readOnly
 * and dimension numbers, a message, its steps, its candidate users, and a choose marker. The class
 * and every method are final, and all methods store or return fields with no checks.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public final class UserFlowList extends BaseModel {
    private int flowId;
    private String orgCode;
    private String orgName;
    private String positionCode;
    private String positionName;
    private String name;
    private int status;
    /**
     * createDate is a boxed Long, so it is null when unset, and unboxing it then throws
     * NullPointerException.
     */
    private Long createDate;
    private int readOnly;
    private int dimension;

    private String msg;
    private List<StepDTO> steps;
    /**
     * The wildcard type lets setCandidateUsers accept a list of any UserApply subtype.
     */
    private List<? extends UserApply> candidateUsers;

    /**
     * isChoose starts at 1 rather than 0, so a new instance reads 1 until setChoose changes it.
     * Its getter is named isChoose but returns this int.
     */
    private int isChoose = 1;

    public final int getFlowId() {
        return flowId;
    }

    public final void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public final String getOrgCode() {
        return orgCode;
    }

    public final void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public final String getOrgName() {
        return orgName;
    }

    public final void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public final String getPositionCode() {
        return positionCode;
    }

    public final String getPositionName() {
        return positionName;
    }

    public final void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final Long getCreateDate() {
        return createDate;
    }

    public final void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public final int getReadOnly() {
        return readOnly;
    }

    public final void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public final int getDimension() {
        return dimension;
    }

    public final void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public final int isChoose() {
        return isChoose;
    }

    public final void setChoose(int choose) {
        isChoose = choose;
    }

    public final String getMsg() {
        return msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final List<StepDTO> getSteps() {
        return steps;
    }

    public final void setSteps(List<StepDTO> steps) {
        this.steps = steps;
    }

    public final List<UserApply> getCandidateUsers() {
        // The cast is unchecked and erased at runtime, so it never fails here; it returns the same
        // list object that was set, now typed as List<UserApply>.
        return (List<UserApply>) candidateUsers;
    }

    public final void setCandidateUsers(List<? extends UserApply> candidateUsers) {
        this.candidateUsers = candidateUsers;
    }
}
