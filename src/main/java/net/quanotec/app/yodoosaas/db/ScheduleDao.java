/*
 * Only initializes the shared CoreDatabase instance with the context and offers no other
 * operations.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

public class ScheduleDao {
    public ScheduleDao(Context context) {
        CoreDatabase.getInstance().init(context);
    }
}
