/*
 * Read-only budget group made of a code, an amount and the CostBudget lines under it.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Cost budget of a submitted application bill. */
public class FormatCostBudget implements Serializable {
    private String code;
    /**
     * Not checked against the lines; nothing here sums costBudgets to derive it.
     */
    private double amount;
    private List<CostBudget> costBudgets;

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public List<CostBudget> getCostBudgets() {
        return costBudgets;
    }
}
