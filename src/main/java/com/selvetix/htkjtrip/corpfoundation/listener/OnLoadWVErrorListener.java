/*
 * Single no-argument callback for being told of a load error; it carries no details.
 */
package com.selvetix.htkjtrip.corpfoundation.listener;

public  interface OnLoadWVErrorListener {
    void onLoadWVError();
}
