package com.selvetix.htkjtrip.imageloader.imagepicker.event;

/** EventBus event: the picked images start uploading, so a loading view is shown. */
public class DisplayLoadingView {
}
