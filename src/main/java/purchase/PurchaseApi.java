/*
 * Static helpers that turn Google Play billing product details and cached purchase records into
 * parameter maps for order endpoints, then send them through the ApiClient singleton with an
 * OrderCallback. init must supply the network client and the user identity first, because later
 * calls read appId, user parameters and the merge flag from UserConfig. Product types are chosen
 * the same way across methods: 0 for one-time products, 2 for subscriptions, and 3 when a
 * subscription's first pricing phase has recurrence mode 3. isPrepaidUpgrade links the cached
 * purchase store to the receipt upload.
 */
package purchase;

import com.android.billingclient.api.ProductDetails;
import com.nordadex.purchases.net.data.AWOrderInfo;
import com.nordadex.purchases.net.data.AWRemoteTimeInfo;
import com.nordadex.purchases.net.data.NewResponseSubsInfo;
import com.nordadex.purchases.net.data.RequestPurchaseInfo;
import com.nordadex.purchases.net.data.UserInfo;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import gid.Log2;
import util.ParamEncoder;

import billing.PurchaseRequest;

import interceptor.RequestInterceptor;

import network.ApiClient;
import network.ClientConfigurator;
import network.NetworkManager;

import purchase2.PurchaseCacheProxy;
import purchase2.OrderVerifier;

import purchase3.PurchaseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PurchaseApi {
    
    /**
     * TAG is taken from OrderVerifier's simple name, so log lines from this class appear under
     * that verifier's tag.
     */
    public static final String TAG = OrderVerifier.class.getSimpleName();
    
    /**
     * Sets 10-second connect, read and write timeouts and a RequestInterceptor first, then hands
     * the builder to ClientConfigurator, so anything it sets is applied last before build.
     */
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .writeTimeout(10, TimeUnit.SECONDS);
        ClientConfigurator.configure(builder);
        return builder.build();
    }
    
    /**
     * Posts an order to /v1/order. productType starts at 2, becomes 0 when the product type is
     * "inapp", or 3 when the first pricing phase of purchase.offerDetails has recurrence mode 3;
     * isUpgraded is always sent as false.
     */
    public static void createOrder(PurchaseRequest purchase, OrderCallback<AWOrderInfo> callback) {
        ProductDetails productDetails = purchase.productDetails;
        
        Map<String, Object> params = new HashMap<>();
        params.put("productId", productDetails.getProductId());
        
        int productType = 2;
        
        if ("inapp".equals(productDetails.getProductType())) {
            productType = 0;
        } else {
            // Any product that is not "inapp" needs purchase.offerDetails and a non-empty pricing
            // phase list, since both are dereferenced and get(0) is read without checks.
            ProductDetails.SubscriptionOfferDetails renewableOffer = purchase.offerDetails;
            if (renewableOffer.getPricingPhases().getPricingPhaseList().get(0).getRecurrenceMode() == 3) {
                productType = 3;
            }
            // Each phase with recurrence mode 1 or 3 overwrites productPeriod, so the last such
            // phase wins; e.g. phases [mode 3 P1W, mode 1 P1M] give productType 3 and
            // productPeriod P1M, and if no phase matches the key is never sent.
            for (ProductDetails.PricingPhase item : renewableOffer.getPricingPhases().getPricingPhaseList()) {
                if (item.getRecurrenceMode() != 1 && item.getRecurrenceMode() != 3) {
                    continue;
                }
                params.put("productPeriod", item.getBillingPeriod());
            }
        }
        params.put("productType", productType);
        params.put("isUpgraded", false);
        
        ApiClient.getInstance()
                .post("/v1/order", params, callback);
    }
    
    /**
     * 转换为请求参数
     */
    public static String buildRequestParams(List<PurchaseRecord> records) {
        // Each record becomes one RequestPurchaseInfo; the list is serialized with Gson and passed
        // through ParamEncoder, so the result is an encoded JSON array, and an empty input still
        // yields an encoded "[]".
        List<RequestPurchaseInfo> requestParams = new ArrayList<>();
        for (PurchaseRecord record : records) {
            Log2.logInfo(OrderVerifier.TAG, " Add to request param  - " + record.getProductId());
            int productType = 0;
            // Purchase state 1 maps to type 2 and every other state to 0; e.g. records in states
            // 1, 2 and 0 are sent as 2, 0 and 0.
            if (record.getPurchaseState() == 1) {
                productType = 2;
            }
            requestParams.add(
                    new RequestPurchaseInfo(
                            record.getProductId(),
                            record.getPurchaseToken(),
                            productType
                    ));
        }
        Gson gson = new Gson();
        return ParamEncoder.encode(gson.toJson(requestParams));
    }
    
    /**
     * Wraps the record in a one-element list so a single upload has the same encoded-array shape
     * as a batch.
     */
    public static String buildSingleRequestParam(PurchaseRecord purchaseRecord) {
        ArrayList<PurchaseRecord> records = new ArrayList<>();
        records.add(purchaseRecord);
        return buildRequestParams(records);
    }
    
    public static void fetchUserInfo(OrderCallback<UserInfo> callback) {
        UserConfig config = UserConfig.getInstance();
        
        // The query parameters come from UserConfig, so they reflect whatever init stored.
        ApiClient.getInstance()
                .request("/v1/users", config.getUserParams(), null, callback);
    }
    
    /**
     * 初始化配置
     */
    public static void init(
            int env,
            String identifier,
            String identifierKey,
            String packageName,
            String appId,
            String userName,
            String channel) {
        // NetworkManager receives the client from createClient with a NoOpCallback as its
        // callback, then UserConfig stores the identity values that later requests read.
        NetworkManager.init(createClient())
                .setCallback(new NoOpCallback());
        UserConfig.getInstance()
                .init(env, identifier, identifierKey, packageName, appId, userName, channel);
    }
    
    
    /**
     * 返回当前是否是预付费升级购买
     */
    public static boolean isPrepaidUpgrade(PurchaseRequest purchase) {
        ProductDetails productDetails = purchase.productDetails;
        // True only when the cached record for the same product id has product type 3, the value
        // createOrder and submitGoogleReceipt assign when the first pricing phase has recurrence
        // mode 3; no cached record gives false.
        PurchaseRecord purchaseRecord = PurchaseCacheProxy.getReader()
                .findByProductId(productDetails.getProductId());
        boolean isPrepaidUpgrade = false;
        if (purchaseRecord != null
                && purchaseRecord.getProductType() == 3) {
            isPrepaidUpgrade = true;
        }
        return isPrepaidUpgrade;
    }
    
    public static void fetchServerTime(OrderCallback<AWRemoteTimeInfo> orderCallback) {
        Map<String, Object> params = new HashMap<>();
        // The system time GET sends an empty parameter map.
        ApiClient.getInstance()
                .get(
                        "/v1/system/time",
                        params,
                        orderCallback);
    }
    
    
    public static void submitGoogleReceipt(String orderId, String googleReceipt, PurchaseRequest purchase,
                                           OrderCallback<NewResponseSubsInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iapReceipt", googleReceipt);
        params.put("awTransId", orderId);
        
        UserConfig userConfig = UserConfig.getInstance();
        // UserConfig holds appId as a string that is parsed here, so a non-numeric value throws
        // NumberFormatException before any request is sent.
        params.put("appId", Integer.parseInt(userConfig.getAppId()));
        params.put("isPrepaidUpgrade", isPrepaidUpgrade(purchase));
        
        if (purchase.productDetails != null) {
            // productInfos is put into params while productMap is still empty; later puts into
            // productMap still reach the request because the list holds that same map.
            List<Object> productInfos = new ArrayList<>();
            Map<String, Object> productMap = new HashMap<>();
            productInfos.add(productMap);
            params.put("productInfos", productInfos);
            
            productMap.put("productId", purchase.productDetails.getProductId());
            params.put("productId", purchase.productDetails.getProductId());
            int productType = 0;
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = purchase.productDetails.getOneTimePurchaseOfferDetails();
            // For one-time products productType stays 0 and originPrice is the price in micros as
            // a string, e.g. "1990000" for 1.99, with the currency from the same offer.
            if ("inapp".equals(purchase.productDetails.getProductType())
                    && offerDetails != null) {
                params.put("productType", productType);
                params.put("originPrice", String.valueOf(offerDetails.getPriceAmountMicros()));
                params.put("payCurrency", offerDetails.getPriceCurrencyCode());
            }
            
            ProductDetails.SubscriptionOfferDetails renewableOffer = purchase.offerDetails;
            // Subscriptions send basePlanId, offerId and the whole offer object, with productType
            // 2, or 3 when the first phase has recurrence mode 3. A product that is neither
            // "inapp" with one-time details nor "subs" with an offer sends no productType,
            // originPrice or payCurrency.
            if ("subs".equals(purchase.productDetails.getProductType())
                    && renewableOffer != null) {
                productMap.put("basePlanId", renewableOffer.getBasePlanId());
                productMap.put("offerId", renewableOffer.getOfferId());
                productType = 2;
                if (renewableOffer.getPricingPhases().getPricingPhaseList().get(0).getRecurrenceMode() == 3) {
                    productType = 3;
                }
                params.put("productType", productType);
                params.put("offerDetail", renewableOffer);
                
                List<Map<String, Object>> pricingPhaseMapList = new ArrayList<>();
                // Every phase is listed in pricingPhases, but only phases with recurrence mode 1
                // or 3 set originPrice, payCurrency and productPeriod, each overwriting the
                // previous, so the final matching phase supplies them.
                for (ProductDetails.PricingPhase item : renewableOffer.getPricingPhases().getPricingPhaseList()) {
                    Map<String, Object> pricingInfo = new HashMap<>();
                    pricingInfo.put("billingPeriod", item.getBillingPeriod());//购买时长期限，P1D,P1M,P1Y
                    pricingInfo.put("billingCycleCount", item.getBillingCycleCount());//当前价格期限内的账单周期数
                    pricingInfo.put("recurrenceMode", item.getRecurrenceMode());//定期模式常量之一
                    pricingInfo.put("formattedPrice", item.getFormattedPrice());//格式化后的价格(i.e "$2.00").
                    pricingInfo.put("priceAmountMicros", item.getPriceAmountMicros());
                    pricingInfo.put("priceCurrencyCode", item.getPriceCurrencyCode());
                    pricingPhaseMapList.add(pricingInfo);
                    
                    if (item.getRecurrenceMode() != 1 && item.getRecurrenceMode() != 3) {
                        continue;//NON_RECURRING = 3，表示优惠只应用一次。
                    }
                    params.put("originPrice", String.valueOf(item.getPriceAmountMicros()));
                    params.put("payCurrency", item.getPriceCurrencyCode());
                    params.put("productPeriod", item.getBillingPeriod());
                }
                params.put("pricingPhases", pricingPhaseMapList);
            }
        }
        
        // type is 0 here and 1 in restoreOrders; the two requests otherwise share the iapReceipt
        // and appId fields.
        params.put("type", 0);
        
        ApiClient.getInstance()
                .post(
                        "/v2/order/googlereceipt",
                        params,
                        callback);
    }
    
    public static void restoreOrders(String googleReceipt, OrderCallback<NewResponseSubsInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iapReceipt", googleReceipt);
        
        UserConfig userConfig = UserConfig.getInstance();
        params.put("appId", Integer.parseInt(userConfig.getAppId()));
        params.put("type", 1);
        // The restore request carries no product data, only the receipt, appId, type 1 and
        // UserConfig's merge-orders flag.
        params.put("isMergeOrders", userConfig.isMergeOrders());
        
        ApiClient.getInstance().post(
                "/v2/order/restore",
                params,
                callback
        );
    }

}
