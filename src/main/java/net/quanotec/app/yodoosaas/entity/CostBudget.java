package net.quanotec.app.yodoosaas.entity;

/** Cost budget of an application bill as returned by the server. */
public class CostBudget extends Budget {
}
