/*
 * Groups the analytics switch and the set of available book ids that ScriptureLibrary.load
 * collects.
 */
package core.app.shared.lib.scripture.config;

import java.util.Set;

/**
 * Settings from the library's data file.
 */
public class DisplaySettings {
    private final AnalyticsSettings analyticsSettings;
    private final Set<String> bookIds;

    public DisplaySettings(boolean analyticsEnabled, Set<String> bookIds) {
        this.analyticsSettings = new AnalyticsSettings(analyticsEnabled);
        // Keeps the set it is given, not a copy.
        this.bookIds = bookIds;
    }

    /**
     * True for a book of the loaded library.
     */
    public boolean isAvailable(String id) {
        return this.bookIds.contains(id);
    }

    public AnalyticsSettings getAnalyticsSettings() {
        return this.analyticsSettings;
    }

    /**
     * Wraps the analytics flag; only this package can construct it.
     */
    public static class AnalyticsSettings {
        private final boolean enabled;

        AnalyticsSettings(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }
}
