/*
 * Connects a Flutter method channel to the billing SDK. Each call's arguments are read and passed
 * to AwSdk, PurchaseManager or UserConfig. The outcome comes back as a JSON string with an
 * isSucceed flag and, on failure, an error map holding a code and a message. The application
 * context saved at engine attachment is used for configuration. The current Activity comes from
 * the ActivityAware callbacks and is handed to purchase flows. Missing arguments are answered with
 * error code 0 through result.success, not as a channel error.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import androidx.annotation.NonNull
import app.billing3.EmptyPurchaseListener
import app.billing3.ListPurchaseListener
import app.billing3.OrderListener
import billing.AwSdk
import billing.PurchaseManager
import purchase2.PurchaseCacheProxy
import com.android.billingclient.api.ProductDetails
import purchase3.PurchaseRecord
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import billing2.ProductMapper
import billing.PurchaseRequest
import org.json.JSONObject
import purchase.UserConfig
import billing.ProductQueryListener

class PurchasePlugin: FlutterPlugin,MethodCallHandler, ActivityAware {
  /**
   * Assigned in onAttachedToEngine, so no call can reach this object before that.
   */
  private lateinit var channel : MethodChannel
  /**
   * Null whenever no Activity is attached; purchaseProduct passes it on as it is.
   */
  private var activity: Activity? = null;
  private lateinit var context:Context;

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context=flutterPluginBinding.applicationContext;
    val messenger: BinaryMessenger = flutterPluginBinding.getBinaryMessenger();
    channel = MethodChannel(messenger, "com.nordadex.aw_purchase_android");
    channel.setMethodCallHandler(this);
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "config" -> {
        val appId: Int? = call.argument("appId");
        val secret: String? = call.argument("secret");
        val uid: String? = call.argument("uid");
        val apiKey: String? = call.argument("apiKey");
        val bundleId: String? = call.argument("bundleId");
        val firebaseId: String? = call.argument("firebaseId");
        val appsflyerId: String? = call.argument("appsflyerId");
        val adId: String? = call.argument("adId");

        // Only appId and secret are required; the other six values may be null and are passed to
        // AwSdk.configure unchanged.
        if (appId != null && secret != null) {
          AwSdk.configure(this.context,appId, secret, apiKey, uid, firebaseId, appsflyerId, adId, object: EmptyPurchaseListener() {
            // The SDK reports configuration through onFailed even on success, with code 0 meaning
            // success. For example, onFailed(0) replies {"isSucceed":true}, while onFailed(3)
            // replies with errorCode 3 and "config failed".
            override fun onFailed(errorCode: Int) {
              val response = if (errorCode == 0) {
                mapOf("isSucceed" to true)
              } else {
                mapOf("isSucceed" to false, "error" to mapOf("errorCode" to errorCode, "errorMessage" to "config failed"))
              }
              result.success(JSONObject(response).toString())
            }
          });
        } else {
          val response = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to 0, "errorMessage" to "Missing required parameters"))
          result.success(JSONObject(response).toString())
        }
      }

      "purchaseProduct" -> {
        val productId: String? = call.argument("productId");
        // Both a missing key and an empty string are rejected here.
        if (productId.isNullOrEmpty()) {
          val response = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to 0, "errorMessage" to "Missing required parameters"))
          result.success(JSONObject(response).toString())
        } else {
          val product = PurchaseManager.getInstance().getProduct(productId)
          // The request carries the looked-up details and, when subscription offers exist, the
          // first of them; products without offers leave offerDetails unset.
          val request = PurchaseRequest()
          request.productDetails = product
          if (!product.subscriptionOfferDetails.isNullOrEmpty()) { request.offerDetails = product.subscriptionOfferDetails!![0] }
          PurchaseManager.getInstance().purchase(activity, request, object : OrderListener {
            override fun onPurchaseAdded(purchase: PurchaseRecord?) {
              // A newly added purchase takes the same path as a removed one.
              this.onPurchaseRemoved(purchase)
            }

            override fun onPurchaseRemoved(purchase: PurchaseRecord?) {
              // Payment type 2 is acknowledged first, and the reply is sent only from the
              // acknowledge callback, with that callback's code.
              if (purchase != null && purchase.getPaymentType() == 2) {
                PurchaseManager.getInstance().acknowledge(purchase) { code ->
                  sendPurchaseResult(purchase, result, code)
                }
              } else if (purchase == null) {
                // With no purchase given, a cached purchase for the same productId is looked up
                // and run through this method again; when none is cached, this branch sends no
                // reply.
                if (PurchaseCacheProxy.getReader().hasPurchase(productId)) {
                  PurchaseCacheProxy.getReader().findByProductId(productId)?.let { this.onPurchaseRemoved(it) }
                }
              } else {
                // Every other non-null purchase succeeds at once, with its order id as awTransId.
                val successResponse = mapOf("isSucceed" to true, "awTransId" to purchase.getOrderId())
                result.success(JSONObject(successResponse).toString())
              }
            }

            private fun sendPurchaseResult(purchase: PurchaseRecord, result: Result, code: Int) {
              // Code 0 means the acknowledge succeeded; any other code is passed through as
              // errorCode.
              val response = if (code == 0) {
                mapOf("isSucceed" to true, "awTransId" to purchase.getOrderId())
              } else {
                mapOf("isSucceed" to false, "error" to mapOf("errorCode" to code, "errorMessage" to "aw error"))
              }
              result.success(JSONObject(response).toString())
            }

            // The processing state is not reported to Flutter.
            override fun onStateChanged(processing: Boolean) {
            }

            override fun onCodeChanged(code: Int) {
              // Every code change is reported as a failure carrying that code.
              val errorResponse = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to code, "errorMessage" to "aw error"))
              result.success(JSONObject(errorResponse).toString())
            }
          })
        }
      }
      "restorePurchase" -> {
        // Answers once, with the restored purchases or the error code; a second call made while one
        // runs takes over the reply.
        PurchaseManager.getInstance().restorePurchases(object : ListPurchaseListener{
          override fun onPurchaseList(purchases: List<PurchaseRecord>) {
            // Each record becomes four fields. Here awTransId comes from getAwOrderId, whereas
            // purchaseProduct fills it from getOrderId.
            val restored = purchases.map { mapOf("productId" to it.getProductId(), "orderId" to it.getOrderId(), "awTransId" to it.getAwOrderId(), "purchaseTime" to it.getPurchaseTime()) }
            result.success(JSONObject(mapOf("isSucceed" to true, "purchases" to restored)).toString())
          }

          override fun onError(errCode: Int) {
            val response = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to errCode, "errorMessage" to "restore failed"))
            result.success(JSONObject(response).toString())
          }

        })
      }
      "queryProductDetails" -> {
        val identifiers: List<String>? = call.argument("identifiers");
        val skuType: String? = call.argument("skuType");
        if (identifiers.isNullOrEmpty()) {
          val response = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to 0, "errorMessage" to "Missing required parameters"))
          result.success(JSONObject(response).toString())
        } else {
          // skuType defaults to "inapp" when it is not supplied.
          PurchaseManager.getInstance().queryProducts(skuType ?: "inapp", identifiers, object : ProductQueryListener {
            override fun onPurchasesUpdated(products: List<ProductDetails>) {
              // Details that ProductMapper cannot build are dropped by mapNotNull, so the list can
              // be shorter than the query. For example, three details with one unbuildable give
              // two products.
              val productInfoList = products
                .mapNotNull { product ->
                  ProductMapper.buildProductFromDetails(product)
                }
                .map { info ->
                  ProductInfoMapper.toMap(info)
                }
              val response = mapOf("isSucceed" to true, "products" to productInfoList)
              result.success(JSONObject(response).toString())
            }

            override fun onError(error: String) {
              // Query errors arrive only as text, so they are sent with errorCode 0.
              val response = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to 0, "errorMessage" to error))
              result.success(JSONObject(response).toString())
            }
          })
        }
      }
      "setDebug" -> {
        // The argument must be a bare Boolean; any other type throws at the cast.
        AwSdk.setDebug(call.arguments as Boolean);
        // The reply is always a success once setDebug returns.
        result.success(JSONObject(mapOf("isSucceed" to true)).toString())
      }
      "updateConfig" -> {
        val uid: String? = call.argument("uid");
        // Only a missing uid is rejected; an empty string is stored as it is.
        if (uid == null) {
          val response = mapOf("isSucceed" to false, "error" to mapOf("errorCode" to 0, "errorMessage" to "Missing required parameters"))
          result.success(JSONObject(response).toString())
        } else {
          UserConfig.getInstance().setUid(uid);
          val response = mapOf("isSucceed" to true)
          result.success(JSONObject(response).toString())
        }
      }
      else -> {
        // Unknown method names get the channel's notImplemented reply, not a JSON string.
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // After this, calls on the channel no longer reach this plugin until it is attached to an
    // engine again.
    channel.setMethodCallHandler(null);
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity;
  }

  /**
   * During a configuration change the Activity is cleared until reattachment, so a purchase
   * started in that window receives a null Activity.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    activity = null;
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity;
  }

  override fun onDetachedFromActivity() {
    activity = null;
  }
}
