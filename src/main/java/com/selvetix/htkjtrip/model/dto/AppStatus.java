/*
 * Three launch states: fresh install, first start after an update, and a normal start.
 */
package com.selvetix.htkjtrip.model.dto;

public enum  AppStatus {
    /**
     * 新安装
     */
    NewInstall,
    /**
     * app更新后
     */
    Update,
    /**
     * 正常启动
     */
    Normal
}
