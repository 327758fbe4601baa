/*
 * Response model extending BaseResponseModel with one public long field, remoteTime.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

public class AWRemoteTimeInfo extends BaseResponseModel {
    public long remoteTime;
}
