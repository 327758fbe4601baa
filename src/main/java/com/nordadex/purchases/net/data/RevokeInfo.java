package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

/**
 * Response with no fields beyond its base model.
 */
public class RevokeInfo extends BaseResponseModel {
}
