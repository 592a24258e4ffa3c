/*
 * Maps a NavigationType to a pair of animator resource ids for a frame transition, or to null for
 * none, through a lazily created shared instance. When the global Config.Animated switch is off,
 * every type is treated as none.
 */
package com.selvetix.htkjtrip.leoma.model;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.leoma.R;

public class TransitionAnimationGenerator {
    private static TransitionAnimationGenerator instance;

    private TransitionAnimationGenerator() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static TransitionAnimationGenerator getInstance() {
        if (instance == null) {
            synchronized (TransitionAnimationGenerator.class) {
                if (instance == null) {
                    instance = new TransitionAnimationGenerator();
                }
            }
        }
        return instance;

    }

    public int[] generateAnimation(NavigationType naviType) {
        // With animation off, every call returns null whatever type is passed.
        NavigationType returnNavi = Config.Animated ? naviType : NavigationType.none;
        int[] rec;
        // action() maps the type back through its code, which yields the same constant; the silent
        // kinds and backRoot are not listed and fall to the default pair.
        switch (returnNavi.action()) {
            case none:
                // Callers get null here, not an empty array, so they must check before indexing.
                rec = null;
                break;
            case push:
                rec = new int[]{R.animator.frame_anim_from_right, R.animator.frame_anim_to_left};
                break;
            case pushReverse:
                rec = new int[]{R.animator.frame_anim_from_left, R.animator.frame_anim_to_right};
                break;
            case pushImmediately:
                rec = new int[]{R.animator.frame_anim_from_right_immediately, R.animator.frame_anim_to_left_immediately};
                break;
            case modal:
                rec = new int[]{R.animator.frame_anim_from_bottom, R.animator.frame_anime_stay};
                break;
            case pushBack:
            case pushToIndex:
                rec = new int[]{R.animator.frame_anim_from_left, R.animator.frame_anim_to_right};
                break;
            case tab:
                rec = new int[]{R.animator.frame_anime_stay, R.animator.frame_anime_stay};
                break;
            case modalBack:
                rec = new int[]{R.animator.frame_anime_stay, R.animator.frame_anim_to_bottom};
                break;
            default:
                rec = new int[]{R.animator.frame_anime_stay, R.animator.frame_anime_stay};
                break;
        }
        return rec;
    }
}
