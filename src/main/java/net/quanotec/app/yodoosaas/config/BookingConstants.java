package net.quanotec.app.yodoosaas.config;

/** Constants of the booking lists. */
public class BookingConstants {

    /** The update-time cursor of a first page: no row loaded yet. */
    public static final long DEFAULT_LAST_UPDATED = 0L;
}
