/*
 * Counts sqlite_master rows of type table with the given name, which is bound as a query argument;
 * any count above zero means the table exists.
 */
package core.app.shared.android.common;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class SqlHelper {
    public static boolean tableExists(SQLiteDatabase database, String name) {
        return DatabaseUtils.queryNumEntries(database, "sqlite_master", "type = 'table' AND name = ?",
                new String[] { name }) > 0;
    }
}
