/*
 * Checks how ProductMapper turns Play Billing ProductDetails into a ProductInfo. The helpers build
 * ProductDetails from JSON text: phase() makes one pricing phase, product() wraps offers in a
 * product with id "p1", and subs() puts the phases into a single subscription offer. The tests
 * cover picking the recurring price, free trial and intro price among phases, and the cases that
 * give null.
 */
package billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.ProductInfo;

@RunWith(RobolectricTestRunner.class)
public class ProductMapperTest {

    /**
     * formattedPrice is derived from the micros: 4990000 / 10000 is 499 in long division, then /
     * 100.0 gives 4.99, so "$4.99"; 0 gives "$0.0".
     */
    private static String phase(long micros, int mode, String period, int cycles) {
        return "{\"priceAmountMicros\":" + micros + ",\"formattedPrice\":\"$" + micros / 10000 / 100.0
                + "\",\"priceCurrencyCode\":\"USD\",\"recurrenceMode\":" + mode + ",\"billingPeriod\":\"" + period
                + "\",\"billingCycleCount\":" + cycles + "}";
    }

    private static ProductDetails product(String type, String offers) throws Exception {
        return new ProductDetails(new JSONObject("{\"productId\":\"p1\",\"productType\":\"" + type
                + "\",\"title\":\"T\",\"description\":\"D\"," + offers + "}"));
    }

    /**
     * Every phase goes into one offer with base plan "monthly" and offer id "intro";
     * buildProductForOffer looks offers up by these two ids.
     */
    private static ProductDetails subs(String... phases) throws Exception {
        return product("subs", "\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerId\":\"intro\","
                + "\"pricingPhases\":[" + String.join(",", phases) + "]}]");
    }

    @Test
    public void subscriptionPhasesGiveTrialIntroAndRecurringPrice() throws Exception {
        // Five phases: a zero-priced one-week phase, two finite paid monthly phases (1990000 for 2
        // cycles, 990000 for 3), and two mode 1 phases at 4990000 per month and 2990000 per year.
        ProductDetails details = subs(phase(0, 2, "P1W", 1), phase(1990000, 2, "P1M", 2), phase(990000, 2, "P1M", 3),
                phase(4990000, 1, "P1M", 0), phase(2990000, 1, "P1Y", 0));
        ProductInfo info = ProductMapper.buildProductFromDetails(details);

        // the price is the highest infinitely recurring phase
        assertEquals(4990000, info.priceMicros);
        assertEquals(4990000, info.originalPriceMicros);
        assertEquals("P1M", info.billingPeriod);
        // the free trial is the zero-priced finite phase
        assertEquals("P1W", info.freeTrialPeriod);
        // the intro is the cheapest non-zero finite phase
        assertEquals(990000, info.introPriceMicros);
        assertEquals(3, info.introCycles);
        // The chosen offer is kept as the same object from the details, not a copy.
        assertSame(details.getSubscriptionOfferDetails().get(0), info.offerDetails);
    }

    @Test
    public void subscriptionWithoutTrialIntroOrRecurringPhase() throws Exception {
        // A lone recurring phase gives a price with no trial, which is the empty string, and no
        // intro price, which is null.
        ProductInfo plain = ProductMapper.buildProductFromDetails(subs(phase(4990000, 1, "P1M", 0)));
        assertEquals(4990000, plain.priceMicros);
        assertEquals("", plain.freeTrialPeriod);
        assertNull(plain.introPrice);

        // no infinitely recurring phase: nothing to sell
        assertNull(ProductMapper.buildProductFromDetails(subs(phase(0, 2, "P1W", 1), phase(990000, 2, "P1M", 3))));
        // an offer that is not in the product
        assertNull(ProductMapper.buildProductForOffer(subs(phase(4990000, 1, "P1M", 0)), "monthly", "other"));
        // a subscription without offers
        assertNull(ProductMapper.buildProductFromDetails(product("subs", "\"subscriptionOfferDetails\":[]")));
    }

    @Test
    public void oneTimeProductUsesItsOneOffer() throws Exception {
        // A one-time product takes its price and currency straight from
        // oneTimePurchaseOfferDetails.
        ProductInfo info = ProductMapper.buildProductFromDetails(product("inapp",
                "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"EUR\"}"));
        assertEquals("p1", info.productId);
        assertEquals("$0.99", info.price);
        assertEquals(990000, info.priceMicros);
        assertEquals("EUR", info.currencyCode);
        // Only subscriptions carry offer details.
        assertNull(info.offerDetails);

        // An in-app product with no one-time offer maps to null.
        assertNull(ProductMapper.buildProductFromDetails(product("inapp", "\"x\":0")));
    }
}
