// Stand-in for Play Billing's SkuDetails (com.android.billingclient.api); the project only names
// the type.
package com.android.billingclient.api;

public class SkuDetails {
}
