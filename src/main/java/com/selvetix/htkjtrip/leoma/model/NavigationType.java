/*
 * Enumerates navigation kinds, each tied to an int code; codes below 20 are animated, and each
 * silent kind uses 20 plus the code of its animated match. valueOf(int) maps codes back to
 * constants.
 */
package com.selvetix.htkjtrip.leoma.model;

public enum NavigationType {

    none(0),
    modal(1),
    push(2),
    tab(3),
    modalBack(4),
    pushBack(5),
    backRoot(6),
    pushReverse(7),
    pushToIndex(8),
    pushImmediately(9),

    /**
     * Silent kinds mirror modal, push, modalBack, pushBack and backRoot at 21, 22, 24, 25 and 26;
     * nothing uses 23.
     */
    silentModal(21),
    silentPush(22),
    silentModalBack(24),
    silentPushBack(25),
    silentBackRoot(26);

    int action;
    boolean animated;

    NavigationType(int action) {
        this.action = action;
        this.animated = action < 20;
    }

    /**
     * Overloads the enum's built-in valueOf(String); any code not listed, such as 23 or -1, falls
     * back to push rather than null.
     */
    public static NavigationType valueOf(int action) {
        switch (action) {
            case 0:
                return NavigationType.none;
            case 1:
                return NavigationType.modal;
            case 2:
                return NavigationType.push;
            case 3:
                return NavigationType.tab;
            case 4:
                return NavigationType.modalBack;
            case 5:
                return NavigationType.pushBack;
            case 6:
                return NavigationType.backRoot;
            case 7:
                return NavigationType.pushReverse;
            case 8:
                return NavigationType.pushToIndex;
            case 9:
                return NavigationType.pushImmediately;


            case 21:
                return NavigationType.silentModal;
            case 22:
                return NavigationType.silentPush;
            case 24:
                return NavigationType.silentModalBack;
            case 25:
                return NavigationType.silentPushBack;
            case 26:
                return NavigationType.silentBackRoot;
            default:
                return NavigationType.push;
        }
    }

    /**
     * Each constant's own code is listed in valueOf(int), so this returns the constant itself.
     */
    public NavigationType action() {
        return NavigationType.valueOf(action);
    }

    public int actionInt() {
        return action;
    }

    public boolean isAnimated() {
        return animated;
    }
}
