package com.selvetix.htkjtrip.model.dto.easyride;

/** The cancel tip block of an easy-ride map info. */
public class CancelTipInfo {
}
