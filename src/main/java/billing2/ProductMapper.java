package billing2;

import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;

import product.ProductInfo;

import java.util.Comparator;
import java.util.List;

public class ProductMapper {

    /**
     * Returns the first phase in list order with d() == 0 and f() == 2. An empty list gives null,
     * and a null list throws on size().
     */
    public static ProductDetails.PricingPhase findFirstPurchased(final List<ProductDetails.PricingPhase> list) {
        if (list.size() == 0) {
            return null;
        }
        return list.stream()
                .filter(o -> o.d() == 0
                        && o.f() == 2)
                .findFirst().orElse((ProductDetails.PricingPhase) null);
    }

    /**
     * Returns the largest d() among phases with f() == 1. On ties, the earliest one wins.
     */
    public static ProductDetails.PricingPhase findHighestPricedPurchase(final List<ProductDetails.PricingPhase> list) {
        if (list.size() == 0) {
            return null;
        }
        return list.stream()
                .filter(o -> o.f() == 1)
                .max(Comparator.comparingLong(ProductDetails.PricingPhase::d))
                .orElse((ProductDetails.PricingPhase) null);
    }

    /**
     * Returns the smallest non-zero d() among phases with f() == 2. On ties, the earliest wins.
     * Phases with d() == 0 go to findFirstPurchased instead.
     */
    public static ProductDetails.PricingPhase findLowestPricedOffer(final List<ProductDetails.PricingPhase> list) {
        if (list.size() == 0) {
            return null;
        }
        // Find the lowest priced offer.
        return list.stream()
                .filter(o -> o.d() != 0
                        && o.f() == 2)
                .min(Comparator.comparingLong(ProductDetails.PricingPhase::d))
                .orElse((ProductDetails.PricingPhase) null);
    }

    /**
     * Returns null when b() is absent. Price and original price always get the same values here.
     */
    public static ProductInfo buildPurchaseInfo(
            ProductDetails details) {
        if (details.b() == null) {
            return null;
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                details.b();
        ProductInfo.Builder builder = new ProductInfo.Builder();
        builder.setPrice(oneTimePurchaseOfferDetails.a())
                .setPriceMicros(oneTimePurchaseOfferDetails.b())
                .setOriginalPrice(oneTimePurchaseOfferDetails.a())
                .setOriginalPriceMicros(oneTimePurchaseOfferDetails.b())
                .setProductId(details.c())
                .setCurrencyCode(oneTimePurchaseOfferDetails.c())
                .setProductType(details.d())
                .setTitle(details.f())
                .setDescription(details.a())
                .setProductDetails(details)
                .setOfferDetails(null);
        return builder.build();
    }

    public static ProductInfo buildProductFromDetails(
            ProductDetails productDetails) {
        // 所有INAPP产品在google上都是一个价格
        if (TextUtils.equals(productDetails.d(), "inapp")) {
            return buildPurchaseInfo(productDetails);
        }
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers =
                productDetails.e();
        ProductDetails.SubscriptionOfferDetails targetOffer = null;
        if (subscriptionOffers != null && subscriptionOffers.size() > 0) {
            // Only the first offer is used. buildSubscriptionProduct looks it up again by its a()
            // and b() ids.
            targetOffer = subscriptionOffers.get(0);
        } else {
            return null;
        }
        // The list itself may hold a null entry.
        if (targetOffer == null) {
            return null;
        }
         return buildProductForOffer(productDetails, targetOffer.a(), targetOffer.b());
    }

    public static ProductInfo buildProductForOffer(final ProductDetails details,
                                                   final String selectBasePlanId, final String selectOfferId) {
        // 所有INAPP产品在google上都是一个价格
        if (TextUtils.equals(details.d(), "inapp")) {
            return buildPurchaseInfo(details);
        }

        return buildSubscriptionProduct(details, selectBasePlanId, selectOfferId);
    }

    public static ProductInfo buildSubscriptionProduct(
            ProductDetails details, String selectBasePlanId, String selectOfferId) {
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers =
                details.e();
        ProductDetails.SubscriptionOfferDetails targetOffer = null;
        if (subscriptionOffers != null) {
            for (ProductDetails.SubscriptionOfferDetails item : subscriptionOffers) {
                // Both ids must match. TextUtils.equals treats two nulls as equal, so an offer
                // without b() matches a null selectOfferId.
                if (TextUtils.equals(item.b(), selectOfferId) &&
                        TextUtils.equals(item.a(), selectBasePlanId)) {
                    targetOffer = item;
                    break;
                }
            }
        }
        if (targetOffer == null) {
            return null;
        }
        // Example: phases [d=0,f=2], [d=990000,f=2], [d=1990000,f=1] give firstPurchased as the
        // first, the offer as the second, and the purchase as the third.
        List<ProductDetails.PricingPhase> priceInfo = targetOffer.d().a();
        ProductDetails.PricingPhase purchasePriceInfo = findHighestPricedPurchase(priceInfo);
        ProductDetails.PricingPhase offerPriceInfo = findLowestPricedOffer(priceInfo);
        ProductDetails.PricingPhase firstPurchased = findFirstPurchased(priceInfo);
        if (purchasePriceInfo == offerPriceInfo) {
            // 只有一个就都是 “买”
            offerPriceInfo = null;
        }
        // With no f() == 1 phase, the result is null even if other phases exist.
        if (purchasePriceInfo != null) {
            ProductInfo.Builder builder = new ProductInfo.Builder();
            builder.setPrice(purchasePriceInfo.c())
                    .setPriceMicros(purchasePriceInfo.d())
                    .setOriginalPrice(purchasePriceInfo.c())
                    .setOriginalPriceMicros(purchasePriceInfo.d())
                    .setProductId(details.c())
                    .setCurrencyCode(purchasePriceInfo.e())
                    .setProductType(details.d())
                    .setBillingPeriod(purchasePriceInfo.b())
                    .setTitle(details.f())
                    .setDescription(details.a())
                    .setProductDetails(details)
                    .setOfferDetails(targetOffer);
            // Stays empty when no phase has d() == 0 with f() == 2.
            String trialPeriod = "";
            if (firstPurchased != null) {
                trialPeriod = firstPurchased.b();
            }
            builder.setFreeTrialPeriod(trialPeriod);
            // Intro fields are set only when a non-zero f() == 2 phase was found.
            if (offerPriceInfo != null) {
                builder.setIntroPriceMicros(offerPriceInfo.d())
                        .setIntroPrice(offerPriceInfo.c())
                        .setIntroPeriod(offerPriceInfo.b())
                        .setIntroCycles(offerPriceInfo.a());
            }
            return builder.build();
        }
        return null;
    }

}
