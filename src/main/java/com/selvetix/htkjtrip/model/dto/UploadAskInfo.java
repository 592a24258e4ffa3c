/*
 * Groups upload task entries in a list that starts empty, not null, unless setInfo replaces it.
 */
package com.selvetix.htkjtrip.model.dto;

import java.util.ArrayList;

public class UploadAskInfo {

    private ArrayList<UploadTaskInfo> Info = new ArrayList<>();

    public ArrayList<UploadTaskInfo> getInfo() {
        return Info;
    }

    public void setInfo(ArrayList<UploadTaskInfo> info) {
        Info = info;
    }

}
