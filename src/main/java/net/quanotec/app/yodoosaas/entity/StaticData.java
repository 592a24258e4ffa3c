/*
 * Holds a list of units and declares three static nested beans for units, payment types and travel
 * means; being static, each nested bean can be made without a StaticData instance.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Static lists from the server (units, payment types, travel means). */
public class StaticData implements Serializable {
    /**
     * getUnit returns the stored list itself, or null when unset.
     */
    private List<UnitBean> unit;

    public List<UnitBean> getUnit() {
        return unit;
    }

    /** A payment type; encode is its code. */
    public static class PaymentTypeBean implements Serializable {
        private String name;
        private String encode;

        public String getName() {
            return name;
        }

        /** The text a pick list shows. */
        @Override
        public String toString() {
            // Returns the same text as getName, null included when name is unset.
            return name;
        }

        public String getEncode() {
            return encode;
        }
    }

    /** A means of travel with its icon URL. */
    public static class TravelBean implements Serializable {
        private String name;
        private String log;

        public String getName() {
            return name;
        }

        public String getLog() {
            return log;
        }
    }

    /** A unit of measure. */
    public static class UnitBean implements Serializable {
        private String unitname;

        public String getUnitname() {
            return unitname;
        }
    }
}
