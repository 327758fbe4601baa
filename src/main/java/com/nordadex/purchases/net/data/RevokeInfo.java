package com.nordadex.purchases.net.data;

/**
 * Response with no fields beyond its base model.
 */
public class RevokeInfo extends BaseMTGResponseModel {
}
