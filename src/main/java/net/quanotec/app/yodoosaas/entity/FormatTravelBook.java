package net.quanotec.app.yodoosaas.entity;

/** Booking group of a submitted travel application; tbType is the booking type. */
public class FormatTravelBook {
    private int tbType;

    public int getTbType() {
        return tbType;
    }

    /** One booking of the group. */
    public static class TraveData {
        private String id;
        private int status;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }
    }
}
