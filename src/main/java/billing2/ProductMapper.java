package billing2;

import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;

import product.ProductInfo;

import java.util.Comparator;
import java.util.List;

public class ProductMapper {

    /**
     * Returns the first phase in list order with price 0 and recurrence mode 2. An empty list gives null,
     * and a null list throws on size().
     */
    public static ProductDetails.PricingPhase findFreeTrialPhase(final List<ProductDetails.PricingPhase> list) {
        if (list.size() == 0) {
            return null;
        }
        return list.stream()
                .filter(phase -> phase.getPriceAmountMicros() == 0
                        && phase.getRecurrenceMode() == 2)
                .findFirst().orElse(null);
    }

    /**
     * Returns the largest price among phases with recurrence mode 1. On ties, the earliest one wins.
     */
    public static ProductDetails.PricingPhase findHighestPricedPurchase(final List<ProductDetails.PricingPhase> list) {
        if (list.size() == 0) {
            return null;
        }
        return list.stream()
                .filter(phase -> phase.getRecurrenceMode() == 1)
                .max(Comparator.comparingLong(ProductDetails.PricingPhase::getPriceAmountMicros))
                .orElse(null);
    }

    /**
     * Returns the smallest non-zero price among phases with recurrence mode 2. On ties, the earliest wins.
     * Phases with price 0 go to findFreeTrialPhase instead.
     */
    public static ProductDetails.PricingPhase findLowestPricedOffer(final List<ProductDetails.PricingPhase> list) {
        if (list.size() == 0) {
            return null;
        }
        // Find the lowest priced offer.
        return list.stream()
                .filter(phase -> phase.getPriceAmountMicros() != 0
                        && phase.getRecurrenceMode() == 2)
                .min(Comparator.comparingLong(ProductDetails.PricingPhase::getPriceAmountMicros))
                .orElse(null);
    }

    /**
     * Returns null when the one-time offer is absent. Price and original price always get the same values here.
     */
    public static ProductInfo buildPurchaseInfo(
            ProductDetails details) {
        if (details.getOneTimePurchaseOfferDetails() == null) {
            return null;
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                details.getOneTimePurchaseOfferDetails();
        ProductInfo.Builder builder = new ProductInfo.Builder();
        builder.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice())
                .setPriceMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros())
                .setOriginalPrice(oneTimePurchaseOfferDetails.getFormattedPrice())
                .setOriginalPriceMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros())
                .setProductId(details.getProductId())
                .setCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode())
                .setProductType(details.getProductType())
                .setTitle(details.getTitle())
                .setDescription(details.getDescription())
                .setProductDetails(details)
                .setOfferDetails(null);
        return builder.build();
    }

    public static ProductInfo buildProductFromDetails(
            ProductDetails productDetails) {
        // 所有INAPP产品在google上都是一个价格
        if (TextUtils.equals(productDetails.getProductType(), "inapp")) {
            return buildPurchaseInfo(productDetails);
        }
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers =
                productDetails.getSubscriptionOfferDetails();
        ProductDetails.SubscriptionOfferDetails targetOffer = null;
        if (subscriptionOffers != null && subscriptionOffers.size() > 0) {
            // Only the first offer is used. buildSubscriptionProduct looks it up again by its base plan
            // and offer ids.
            targetOffer = subscriptionOffers.get(0);
        } else {
            return null;
        }
        // The list itself may hold a null entry.
        if (targetOffer == null) {
            return null;
        }
         return buildProductForOffer(productDetails, targetOffer.getBasePlanId(), targetOffer.getOfferId());
    }

    public static ProductInfo buildProductForOffer(final ProductDetails details,
                                                   final String selectBasePlanId, final String selectOfferId) {
        // 所有INAPP产品在google上都是一个价格
        if (TextUtils.equals(details.getProductType(), "inapp")) {
            return buildPurchaseInfo(details);
        }

        return buildSubscriptionProduct(details, selectBasePlanId, selectOfferId);
    }

    public static ProductInfo buildSubscriptionProduct(
            ProductDetails details, String selectBasePlanId, String selectOfferId) {
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers =
                details.getSubscriptionOfferDetails();
        ProductDetails.SubscriptionOfferDetails targetOffer = null;
        if (subscriptionOffers != null) {
            for (ProductDetails.SubscriptionOfferDetails item : subscriptionOffers) {
                // Both ids must match. TextUtils.equals treats two nulls as equal, so an offer
                // without an offer id matches a null selectOfferId.
                if (TextUtils.equals(item.getOfferId(), selectOfferId) &&
                        TextUtils.equals(item.getBasePlanId(), selectBasePlanId)) {
                    targetOffer = item;
                    break;
                }
            }
        }
        if (targetOffer == null) {
            return null;
        }
        // Example: phases (price, mode) (0, 2), (990000, 2), (1990000, 1) give freeTrialPhase as the
        // first, the offer as the second, and the purchase as the third.
        List<ProductDetails.PricingPhase> priceInfo = targetOffer.getPricingPhases().getPricingPhaseList();
        ProductDetails.PricingPhase purchasePriceInfo = findHighestPricedPurchase(priceInfo);
        ProductDetails.PricingPhase offerPriceInfo = findLowestPricedOffer(priceInfo);
        ProductDetails.PricingPhase freeTrialPhase = findFreeTrialPhase(priceInfo);
        if (purchasePriceInfo == offerPriceInfo) {
            // 只有一个就都是 “买”
            offerPriceInfo = null;
        }
        // With no recurrence mode 1 phase, the result is null even if other phases exist.
        if (purchasePriceInfo != null) {
            ProductInfo.Builder builder = new ProductInfo.Builder();
            builder.setPrice(purchasePriceInfo.getFormattedPrice())
                    .setPriceMicros(purchasePriceInfo.getPriceAmountMicros())
                    .setOriginalPrice(purchasePriceInfo.getFormattedPrice())
                    .setOriginalPriceMicros(purchasePriceInfo.getPriceAmountMicros())
                    .setProductId(details.getProductId())
                    .setCurrencyCode(purchasePriceInfo.getPriceCurrencyCode())
                    .setProductType(details.getProductType())
                    .setBillingPeriod(purchasePriceInfo.getBillingPeriod())
                    .setTitle(details.getTitle())
                    .setDescription(details.getDescription())
                    .setProductDetails(details)
                    .setOfferDetails(targetOffer);
            // Stays empty when no phase has price 0 with recurrence mode 2.
            String trialPeriod = "";
            if (freeTrialPhase != null) {
                trialPeriod = freeTrialPhase.getBillingPeriod();
            }
            builder.setFreeTrialPeriod(trialPeriod);
            // Intro fields are set only when a recurrence mode 2 phase with a non-zero price was found.
            if (offerPriceInfo != null) {
                builder.setIntroPriceMicros(offerPriceInfo.getPriceAmountMicros())
                        .setIntroPrice(offerPriceInfo.getFormattedPrice())
                        .setIntroPeriod(offerPriceInfo.getBillingPeriod())
                        .setIntroCycles(offerPriceInfo.getBillingCycleCount());
            }
            return builder.build();
        }
        return null;
    }

}
