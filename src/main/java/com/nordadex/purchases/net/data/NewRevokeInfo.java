/*
 * Extends BaseResponseModel and adds no fields or methods.
 */
package com.nordadex.purchases.net.data;

import db.BaseResponseModel;

public class NewRevokeInfo extends BaseResponseModel {

}
