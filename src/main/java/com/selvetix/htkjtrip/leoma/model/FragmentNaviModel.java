/*
 * Bundles one fragment transaction request: a fragment to add, one to show, one to hide, a list to
 * remove and an animation array, all fixed at construction since there are no setters.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentNaviModel {
    private Fragment fragmentToAdd;
    private Fragment fragmentToShow;
    private Fragment fragmentToHide;
    private int[] animates;
    private ArrayList<Fragment> fragmentToRemove;

    /**
     * References are stored as passed, with no copy and no null check, so later changes the caller
     * makes to the list or array show through the getters.
     */
    public FragmentNaviModel(Fragment fragmentToAdd, Fragment fragmentToShow, Fragment fragmentToHide,
                             ArrayList<Fragment> fragmentToRemove, int[] animates) {
        this.fragmentToAdd = fragmentToAdd;
        this.fragmentToShow = fragmentToShow;
        this.fragmentToHide = fragmentToHide;
        this.fragmentToRemove = fragmentToRemove;
        this.animates = animates;
    }

    public int[] getAnimates() {
        return animates;
    }

    public Fragment getFragmentToAdd() {
        return fragmentToAdd;
    }

    public Fragment getFragmentToHide() {
        return fragmentToHide;
    }

    public ArrayList<Fragment> getFragmentToRemove() {
        return fragmentToRemove;
    }

    public Fragment getFragmentToShow() {
        return fragmentToShow;
    }
}
