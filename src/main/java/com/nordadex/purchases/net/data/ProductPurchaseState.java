/*
 * Response model extending BaseResponseModel whose public fields hold one product id plus four int
 * flags that the field comments define as 0 or 1.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

public class ProductPurchaseState extends BaseResponseModel {
    public String productId;
    // 0:false，1：true; 表示试用过;
    public int hasTrialed;
    // 0:false，1：true; 表示购买过;
    public int hasPaid;
    // 0:false，1：true; 表示宽限期;
    public int inGracePeriod;
    // 0:false，1：true; 表示自动续费;
    public int autoRenewStatus;

    @Override
    public String toString() {
        // Prints every field in declaration order, for example
        // ProductPurchaseState{productId='p1', hasTrialed=1, hasPaid=0, inGracePeriod=0,
        // autoRenewStatus=1}.
        return "ProductPurchaseState{" +
                "productId='" + productId + '\'' +
                ", hasTrialed=" + hasTrialed +
                ", hasPaid=" + hasPaid +
                ", inGracePeriod=" + inGracePeriod +
                ", autoRenewStatus=" + autoRenewStatus +
                '}';
    }
}
