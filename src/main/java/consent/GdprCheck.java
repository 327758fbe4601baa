/*
 * Decides whether the device should be treated as being in the GDPR region. isInGdpr runs the
 * caller-set override predicate when one is installed, and otherwise runs the combined check. The
 * combined check prefers the SIM's mobile country code and falls back to the country of the first
 * system locale only when the SIM status is unavailable. Both lookups compare against the static
 * lists below, which are public and not final.
 */
package consent;

import android.content.Context;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GdprCheck {

    /**
     * Each region test receives a Context so that an implementation can reach system services.
     */
    public interface RegionPredicate {
        boolean check(Context context);
    }

    /**
     * Adds a three-way status so that callers can tell an unreadable SIM apart from a SIM outside
     * the region, which a boolean check cannot show.
     */
    public interface SimStatusChecker extends RegionPredicate {
        SimGdprStatus getStatus(Context context);
    }

    public enum SimGdprStatus {
        UNAVAILABLE,
        NOT_IN_GDPR,
        IN_GDPR,
    }

    // 区域参数重写
    public static RegionPredicate override = null;
    /**
     * Matched exactly against the two-letter country of the default locale.
     */
    public static List<String> gdprCountries = Arrays.asList(
            "AT", "IT", "BE", "BG", "LV", "LT",
            "HR", "LU", "CY", "MT", "CZ", "CS",
            "NL", "DK", "PL", "EE", "PT",
            "FI", "SF", "RO", "SK", "FR",
            "DE", "SI", "GR", "ES", "HU",
            "SE", "IE",
            "GB",
            "GF");

    /**
     * Compared with the first three characters of the SIM operator string, parsed as an integer.
     */
    public static List<Integer> gdprMobileCountryCodes = Arrays.asList(
            232,
            222,
            206,
            284,
            247,
            246,
            219,
            270,
            280,
            278,
            230,
            204,
            238,
            260,
            248,
            268,
            244,
            226,
            231,
            208,
            340,
            647,
            547,
            546,
            308,
            262,
            293,
            202,
            214,
            216,
            240,
            272,
            234,
            235,
            365,
            995,
            348,
            346,
            750,
            266,
            354);

    public static final RegionPredicate localeCheck = new RegionPredicate() {
        @Override
        public boolean check(Context context) {
            // Only the first locale in the user's preference list is consulted.
            Locale locale = LocaleList.getDefault().get(0);
            return gdprCountries.contains(locale.getCountry());
        }
    };

    public static final SimStatusChecker simCheck = new SimStatusChecker() {
        @Override
        public boolean check(Context context) {
            SimGdprStatus status = getStatus(context);
            // True only for IN_GDPR, so here an unreadable SIM counts as outside the region;
            // combinedCheck treats that case differently.
            return status != SimGdprStatus.UNAVAILABLE && status != SimGdprStatus.NOT_IN_GDPR;
        }

        @Override
        public SimGdprStatus getStatus(Context context) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 判断SIM是否可读
            if (telManager != null && telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String simOperator = telManager.getSimOperator();
                // 获取当前SIM卡mcc
                if (simOperator != null && simOperator.length() >= 3) {
                    // mcc stays 0 when parsing fails, for example with operator "31a26", and the
                    // check below turns that into UNAVAILABLE, as it does any negative result.
                    int mcc = 0;
                    try {
                        // The code is the first three characters of the operator string; for
                        // example "31026" gives 310, which is not in the list, so the result is
                        // NOT_IN_GDPR.
                        mcc = Integer.parseInt(simOperator.substring(0, 3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mcc < 1) {
                        return SimGdprStatus.UNAVAILABLE;
                    }

                    return gdprMobileCountryCodes.contains(mcc) ? SimGdprStatus.IN_GDPR : SimGdprStatus.NOT_IN_GDPR;
                } else {
                    return SimGdprStatus.UNAVAILABLE;
                }
            } else {
                return SimGdprStatus.UNAVAILABLE;
            }
        }
    };

    public static final RegionPredicate combinedCheck = new RegionPredicate() {
        @Override
        public boolean check(Context context) {
            // A readable SIM settles the answer on its own, so a SIM outside the region overrides
            // a locale inside it. The locale is asked only when the status is UNAVAILABLE.
            SimGdprStatus status = simCheck.getStatus(context);
            if (status != SimGdprStatus.UNAVAILABLE) {
                return status == SimGdprStatus.IN_GDPR;
            }
            return localeCheck.check(context);
        }
    };

    public static final RegionPredicate defaultCheck = combinedCheck;

    public static boolean isInGdpr(Context context) {
        // The override is read into a local once, so resetting it to null between the test and the
        // call cannot lead to calling a null predicate.
        RegionPredicate check = GdprCheck.override;
        return check == null ? defaultCheck.check(context) : check.check(context);
    }
}
