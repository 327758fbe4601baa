/*
 * Carries a product id and token for a purchase request, plus an optional subscription id and
 * kind. With no getters or setters, the values are fixed once constructed.
 */
package com.nordadex.purchases.net.data;

public class RequestPurchaseInfo {

    private String productId;  //商品ID
    private String token;      //验证token
    private String subscriptionId;
    private int kind;
    /**
     * With this constructor, kind keeps 0 and subscriptionId stays null.
     */
    public RequestPurchaseInfo(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }
    public RequestPurchaseInfo(String productId, String token, int kind) {
        this.productId = productId;
        this.token = token;
        this.kind = kind;
    }
    public RequestPurchaseInfo(String productId, String token, String subscriptionId, int kind) {
        this.productId = productId;
        this.token = token;
        this.subscriptionId = subscriptionId;
        this.kind = kind;
    }

}
