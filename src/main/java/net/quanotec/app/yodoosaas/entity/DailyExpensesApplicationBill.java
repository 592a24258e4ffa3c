/*
 * Adds participants, a plan date, budget lines and an advance flag to BaseApplicationBill; every
 * field can be set, but none is read back here.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Daily expenses application bill sent to the server. */
public class DailyExpensesApplicationBill extends BaseApplicationBill {
    private String joinPersonnel;
    /**
     * Stored as a raw long with no unit conversion here; it stays 0 until setPlanDate runs.
     */
    private long planDate;
    private List<Budget> costBudgets;
    /**
     * A primitive, so it reads false, never null, when unset.
     */
    private boolean ifAdvance;

    public void setJoinPersonnel(String joinPersonnel) {
        this.joinPersonnel = joinPersonnel;
    }

    public void setPlanDate(long planDate) {
        this.planDate = planDate;
    }

    public void setCostBudgets(List<Budget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }
}
