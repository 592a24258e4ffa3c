/*
 * Holds three int settings, core, async and sync, with getters, setters and a toString that lists
 * all three.
 */
package com.selvetix.htkjtrip.leoma.model;

import java.io.Serializable;

public class Platform implements Serializable {
    private int core;
    /**
     * async starts at 1 unless set, while core and sync start at 0.
     */
    private int async = 1;
    private int sync;

    public int getAsync() {
        return async;
    }

    public int getCore() {
        return core;
    }

    public int getSync() {
        return sync;
    }

    public void setAsync(int async) {
        this.async = async;
    }

    public void setCore(int core) {
        this.core = core;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        return "Platform{" +
                "core=" + core +
                ", async=" + async +
                ", sync=" + sync +
                '}';
    }
}
