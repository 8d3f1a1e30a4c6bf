/*
 * Robolectric checks that the manifest's application class is the one that starts, that it sets up
 * the analytics tracker with the expected flags (read back from log lines tagged GoogleAnalytics),
 * and that it gives the settings singleton a context during startup.
 */
package dalrinex.eagle9.nl.e9storagewidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexApplication;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void bootsAsTheManifestsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DalriNexApplication);
    }

    @Test
    public void setsUpTrackerAndGivesSettingsItsContext() {
        String trackerLog = "";
        // All tracker log messages are joined into one string, so each flag is found no matter
        // which log line carries it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            trackerLog += item.msg + "\n";
        }
        assertTrue(trackerLog.contains("autoActivityTracking=true"));
        assertTrue(trackerLog.contains("exceptionReporting=true"));
        assertTrue(trackerLog.contains("advertisingIdCollection=false"));

        RuntimeEnvironment.getApplication().getSharedPreferences(DalriNexSettings.PREFS_STORE, 0)
                .edit().putString(DalriNexSettings.STORAGE_INTERNAL, "/data").commit();
        // Passing null works only because startup has already given the singleton its context; the
        // stored "/data" read back below depends on that.
        DalriNexSettings settings = DalriNexSettings.getInstance(null);
        settings.restoreSharedPrefs();
        assertEquals("/data", settings.mPath1);
    }
}
