package net.quanotec.app.yodoosaas.controller;

/** Chat groups: the kinds of group the server creates. */
public class GroupController {

    /** What a group is bound to. */
    public enum GroupType {
        Bill
    }
}
