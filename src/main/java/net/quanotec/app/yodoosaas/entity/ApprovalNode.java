/*
 * Holds one step of an approval flow as a plain data object. It records who created and last
 * changed the step, its neighbours through previous and next step ids, an amount threshold, the
 * approver both as an id and as a User, the candidate list, the conclusion and the handling
 * comment. Every field is private with a matching getter and setter, and there is no validation or
 * derived logic, so values read back exactly as set. Unset numbers read as zero, booleans as false
 * and objects as null.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 审批流自定义节点模型类
 */
public class ApprovalNode {
    /**
     * Kept as a String, unlike the int stepId and flowId, so this value and the step number are
     * separate.
     */
    private String id;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;
    private int stepId;
    private int flowId;
    /**
     * Both flags default to false until set.
     */
    private boolean required;// 是否必须经过此步骤
    private boolean rootStep;// 是否起始步骤
    private int previousStepId;// 上一步节点的ID
    private int nextStepId;// 下一步节点的ID
    /**
     * Stored as a double; no comparison against it is made in this class.
     */
    private double amountLimit;// 审批金额门槛
    private int executorId;// 指定审批人ID
    /**
     * An int that reads 0 until set; no range is enforced here.
     */
    private int conclusion;// 审批结论
    private String informed;// 审批信息通知对象
    /**
     * Separate from informed, and this class never keeps the two in step.
     */
    private String informeds;
    private String receiver;// 报销凭证接受人
    private User executor;// 审批人
    /**
     * The getter returns this exact list reference, so changes made through it show in this node;
     * it is null until set.
     */
    private List<UserApply> candidates;// 审批人或执行人集合
    private String approval;// 办理意见
    private String stepName;// 节点名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRootStep() {
        return rootStep;
    }

    public void setRootStep(boolean rootStep) {
        this.rootStep = rootStep;
    }

    public int getPreviousStepId() {
        return previousStepId;
    }

    public void setPreviousStepId(int previousStepId) {
        this.previousStepId = previousStepId;
    }

    public int getNextStepId() {
        return nextStepId;
    }

    public void setNextStepId(int nextStepId) {
        this.nextStepId = nextStepId;
    }

    public double getAmountLimit() {
        return amountLimit;
    }

    public void setAmountLimit(double amountLimit) {
        this.amountLimit = amountLimit;
    }

    public int getExecutorId() {
        return executorId;
    }

    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }

    public int getConclusion() {
        return conclusion;
    }

    public void setConclusion(int conclusion) {
        this.conclusion = conclusion;
    }

    public String getInformed() {
        return informed;
    }

    public void setInformed(String informed) {
        this.informed = informed;
    }

    public String getInformeds() {
        return informeds;
    }

    public void setInformeds(String informeds) {
        this.informeds = informeds;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public User getExecutor() {
        return executor;
    }

    /**
     * executor and executorId are set independently, and nothing here keeps them consistent.
     */
    public void setExecutor(User executor) {
        this.executor = executor;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public List<UserApply> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<UserApply> candidates) {
        this.candidates = candidates;
    }
}
