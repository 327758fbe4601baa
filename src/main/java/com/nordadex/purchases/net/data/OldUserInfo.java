/*
 * Response model extending BaseResponseModel. server is a public field, while appUserId and
 * needSubmitProductInfo are private and reached only through the plain getters and setters below.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

public class OldUserInfo extends BaseResponseModel {
    public String server;
    private String appUserId;
    private int needSubmitProductInfo;

    public String getAppUserId() {
        return appUserId;
    }

    public int getNeedSubmitProductInfo() {
        return needSubmitProductInfo;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setNeedSubmitProductInfo(int needSubmitProductInfo) {
        this.needSubmitProductInfo = needSubmitProductInfo;
    }
}
