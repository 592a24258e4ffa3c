/*
 * create delegates to createMenu, so overriding either one works; overriding neither leaves the
 * menu empty.
 */
package net.quanotec.app.base.swipemenulistview;

/**
 * Fills the swipe menu of a row. Implementers override either create or createMenu.
 */
public interface SwipeMenuCreator {

    default void create(SwipeMenu menu) {
        createMenu(menu);
    }

    default void createMenu(SwipeMenu menu) {
    }
}
