/*
 * Keeps the app's live activities in a list guarded by one lock, so pushes, removals and lookups
 * from different threads do not interleave; the most recently pushed activity still held is
 * reported as current.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Thread-safe record of the live activities in creation order; the last element is the current
 * one. The Activity twin of FragmentStack.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final Object lock = new Object();
    private final Stack<Activity> stack = new Stack<>();

    public static ActivityStack Instance() {
        return instance;
    }

    public Activity curr() {
        synchronized (lock) {
            // Null when no activity is held.
            return stack.empty() ? null : stack.lastElement();
        }
    }

    public void push(Activity activity) {
        synchronized (lock) {
            stack.push(activity);
        }
    }

    public void remove(Activity activity) {
        synchronized (lock) {
            // Removes only the first matching entry, so an activity pushed twice stays in the
            // stack once.
            stack.remove(activity);
        }
    }

    public int getSize() {
        synchronized (lock) {
            return stack.size();
        }
    }
}
