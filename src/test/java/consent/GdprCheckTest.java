/*
 * Checks GdprCheck.isInGdpr against the SIM state and operator and the default locale list,
 * through Robolectric's telephony shadow. An answer from a ready SIM wins; without one, only the
 * first locale decides; a set override decides alone. The override is static and cleared after
 * each test.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdprCheckTest {
    /**
     * The Robolectric application, whose TelephonyManager shadow the tests configure.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static, so clearing it here stops one test's override from deciding the next test's
        // answers.
        GdprCheck.override = null;
    }

    /** Sets the SIM (null operator: no SIM) and the first locale, then asks isInGdpr. */
    private boolean inGdpr(String simOperator, Locale locale) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator marks the SIM absent; any other marks it ready.
        shadowOf(tm).setSimState(simOperator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(simOperator);
        // Germany is always the second locale, so any GDPR answer from a non-GDPR first locale
        // would show the second one was read.
        LocaleList.setDefault(new LocaleList(locale, Locale.GERMANY));
        return GdprCheck.isInGdpr(context);
    }

    @Test
    public void readySimDecides() {
        // With a ready SIM the operator decides, whatever the first locale says.
        assertEquals(true, inGdpr("26201", Locale.US));
        assertEquals(false, inGdpr("31026", Locale.GERMANY));
    }

    @Test
    public void firstLocaleDecidesOnlyWithoutSimAnswer() {
        assertEquals(true, inGdpr(null, Locale.FRANCE));
        // a later GDPR locale is not looked at
        assertEquals(false, inGdpr(null, Locale.US));
        // an unreadable MCC gives no answer, so the locale decides
        assertEquals(true, inGdpr("ab123", Locale.ITALY));
        // A two-digit operator also gives no SIM answer, so the locale decides here too.
        assertEquals(true, inGdpr("12", Locale.UK));
    }

    @Test
    public void overrideAloneDecides() {
        GdprCheck.override = ctx -> false;
        // The override answers false even where SIM and locale both point to GDPR.
        assertEquals(false, inGdpr("26201", Locale.GERMANY));
        GdprCheck.override = ctx -> true;
        assertEquals(true, inGdpr("31026", Locale.US));
    }
}
