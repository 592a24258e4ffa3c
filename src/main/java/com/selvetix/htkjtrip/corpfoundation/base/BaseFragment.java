/*
 * Empty class with no members and no superclass.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

public class BaseFragment {

}
