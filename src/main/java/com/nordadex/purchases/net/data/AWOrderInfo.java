/*
 * Response model extending BaseResponseModel with a single public string field, awTransId.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

public class AWOrderInfo extends BaseResponseModel {

    public String awTransId;

}
