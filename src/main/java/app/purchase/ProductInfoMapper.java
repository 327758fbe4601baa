package app.purchase;

import java.util.LinkedHashMap;
import java.util.Map;

import product.ProductInfo;

/**
 * Turns a ProductInfo into the map the plug-in sends to Dart, one entry per field it holds; the
 * chosen subscription offer is named by its base plan and offer ids.
 */
public class ProductInfoMapper {
    public static Map<String, Object> toMap(ProductInfo info) {
        // LinkedHashMap keeps the order of the puts. Null fields are still put, so their keys are
        // present with null values.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("productId", info.productId);
        map.put("productType", info.productType);
        map.put("title", info.title);
        map.put("description", info.description);
        map.put("price", info.price);
        map.put("priceMicros", info.priceMicros);
        map.put("originalPrice", info.originalPrice);
        map.put("originalPriceMicros", info.originalPriceMicros);
        map.put("currencyCode", info.currencyCode);
        map.put("billingPeriod", info.billingPeriod);
        map.put("freeTrialPeriod", info.freeTrialPeriod);
        map.put("introPrice", info.introPrice);
        map.put("introPriceMicros", info.introPriceMicros);
        map.put("introPeriod", info.introPeriod);
        map.put("introCycles", info.introCycles);
        // Without an offer, as for a one-time product, both keys are absent rather than null.
        if (info.offerDetails != null) {
            map.put("basePlanId", info.offerDetails.getBasePlanId());
            map.put("offerId", info.offerDetails.getOfferId());
        }
        return map;
    }
}
