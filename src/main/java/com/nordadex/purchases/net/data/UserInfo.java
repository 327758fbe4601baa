/*
 * Response model extending BaseResponseModel whose fields are all public and directly assignable.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

public class UserInfo extends BaseResponseModel {
    public String appUserId;
    /**
     * 是否需要提交product
     */
    public int needSubmitProductInfo;
    public String server;
    public int effectVersion;
}
