/*
 * Gives the current moment as a new Date on each call.
 */
package core.app.shared.lib.common.util;

import java.util.Date;

public class DateUtils {
    public static Date now() {
        return new Date();
    }
}
