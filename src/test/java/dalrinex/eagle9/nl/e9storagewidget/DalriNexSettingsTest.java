/*
 * Checks the settings singleton's defaults when the preferences store is empty, and that the icon
 * set type survives a write and read of its stored name together with its enum parsing fallbacks.
 */
package dalrinex.eagle9.nl.e9storagewidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings.WidgetIconSetType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DalriNexSettingsTest {

    @Test
    public void defaultsWhenNothingIsStored() {
        // Nothing has been stored in this test's fresh preferences, so every value read back is a
        // default.
        DalriNexSettings settings = DalriNexSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.restoreSharedPrefs();
        assertEquals("", settings.mPath1);
        assertEquals("", settings.mPath2);
        assertEquals(60, settings.mRefreshInterval);
        assertEquals(15, settings.watermarkWarningLevel);
        assertEquals(5, settings.watermarkCriticalLevel);
        assertFalse(settings.useNotifications || settings.useWatermarkColors
                || settings.useNotificationLED || settings.useGraphLogarithmicScale);
        assertEquals(WidgetIconSetType.NORMAL, settings.getWidgetIconSetType());
        // The default NORMAL type selects the normal icon array.
        assertArrayEquals(DalriNexSettings.normal_icons, settings.getIconSet());
    }

    @Test
    public void storedIconSetReadsBackThroughToEnum() {
        DalriNexSettings settings = DalriNexSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.restoreSharedPrefs();
        // OUTLINE is written to storage, then NORMAL is set in memory only; reading back OUTLINE
        // shows restoreSharedPrefs replaces the in-memory value with the stored one.
        settings.setIconSetType(WidgetIconSetType.OUTLINE);
        settings.updateSharedPrefs();
        settings.setIconSetType(WidgetIconSetType.NORMAL);
        settings.restoreSharedPrefs();
        assertEquals(WidgetIconSetType.OUTLINE, settings.getWidgetIconSetType());
        assertArrayEquals(DalriNexSettings.outline_icons, settings.getIconSet());
        // Index 2 matches OUTLINE's place in the icon set list NORMAL, SKETCH, OUTLINE.
        assertEquals(2, settings.getWidgetIconSetTypeIndex());

        assertEquals(WidgetIconSetType.SKETCH, WidgetIconSetType.toEnum("SKETCH"));
        // An unknown name and null both fall back to NORMAL instead of throwing.
        assertEquals(WidgetIconSetType.NORMAL, WidgetIconSetType.toEnum("BIG"));
        assertEquals(WidgetIconSetType.NORMAL, WidgetIconSetType.toEnum(null));
    }
}
