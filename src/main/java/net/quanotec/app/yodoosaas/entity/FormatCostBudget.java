package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Cost budget of a submitted application bill. */
public class FormatCostBudget implements Serializable {
}
