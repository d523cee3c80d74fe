/*
 * Connects the Play Billing Library to a Cocos2d-x game. Static entry points (ReqItemInfo,
 * PayStart, PaySubscriptionStart, PayEnd, PayEndForSubs, getSkuDetail) act on one shared instance,
 * and that instance receives the BillingClient's asynchronous callbacks for connection, product
 * details and purchases. Product details and the latest purchase for each product ID are cached in
 * two maps. Every outcome goes back to the game by queuing a native callback on the Cocos2d GL
 * thread. getInstance must run before ReqItemInfo, the Pay methods and getSkuDetail, because they
 * use sInstance without creating it.
 */
package org.CyleTix;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lua.AppActivity;

public class GooglePlayIABPlugin
		implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener {
	public static final String TAG = "GooglePlayIABPlugin";

	/**
	 * Returned as is by getPublicKey; nothing else in this class reads it.
	 */
	protected static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	//項目情報を取得する商品ID一覧
	private List<String> querySkuList = null;
	/**
	 * Supplies the UI thread for posted work and hosts the purchase screen shown by
	 * launchBillingFlow.
	 */
	private Activity mActivity;

	private BillingClient billingClient;
	/**
	 * Set only by a successful setup callback and cleared on disconnect; ReqItemInfo reads it to
	 * choose between querying and reconnecting.
	 */
	private boolean billingSetupFinished = false;
	/**
	 * Set by ReqItemInfo when it starts a reconnect, and cleared when setup succeeds or the
	 * service disconnects, so a second ReqItemInfo during the reconnect does not start another
	 * one.
	 */
	private boolean isBillingConnecting = false;

	/**
	 * Filled by every details response, whether from ReqItemInfo or from the lookups in the Pay
	 * methods; read when a purchase starts and by getSkuDetail.
	 */
	private Map<String, SkuDetails> skusWithSkuDetails = new HashMap<>();
	/**
	 * Keyed by the first SKU of each purchase, so a newer purchase of the same ID replaces the
	 * older one; an entry leaves only after a consume or acknowledge callback.
	 */
	private Map<String, Purchase> purchaseMap = new HashMap<>();


	/**
	 * The connection starts right away, and its result arrives in onBillingSetupFinished or
	 * onBillingServiceDisconnected; enablePendingPurchases lets the client accept purchases that
	 * complete later.
	 */
	private GooglePlayIABPlugin(Activity mainActivity) {
		mActivity = mainActivity;
		// 結果を受け取るリスナを設定
		billingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(this);
	}

	private static GooglePlayIABPlugin sInstance;

	/**
	 * Double-checked lazy creation; the instance is bound to AppActivity.getInstance() at that
	 * moment.
	 */
	public static GooglePlayIABPlugin getInstance() {
		if (sInstance == null) {
			synchronized (GooglePlayIABPlugin.class) {
				if (sInstance == null) {
					sInstance = new GooglePlayIABPlugin(AppActivity.getInstance());
				}
			}
		}
		return sInstance;
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		// Only an OK result marks setup done; other codes leave both flags unchanged. Details are
		// fetched only if ReqItemInfo already stored an ID list, and existing purchases are always
		// queried so they reach the game as restores.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			// The BillingClient is ready. You can query purchases here.
			Log.d(TAG, "onBillingSetupFinished");
			billingSetupFinished = true;
			isBillingConnecting = false;
			querySkuDetails();
			queryPurchases();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// Try to restart the connection on the next request to
		// Google Play by calling the startConnection() method.
		Log.d(TAG, "onBillingServiceDisconnected");
		// With both flags false, the next ReqItemInfo starts a fresh connection.
		billingSetupFinished = false;
		isBillingConnecting = false;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult,
								   List<Purchase> list) {
		if (billingResult == null) {
			Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
			return;
		}

		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();
		Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
		// OK with purchases caches each one and reports it as purchased; any other code,
		// USER_CANCELED included, reaches nativeOnFailed with an empty item key and the text
		// "<numeric code>>><debug message>".
		switch (responseCode) {
			case BillingClient.BillingResponseCode.OK:
				// An OK result with a null list ends here without any native callback.
				if (list == null) {
					Log.d(TAG, "onPurchasesUpdated: null purchase list");
					return;
				} else {
					for (Purchase p : list) {
						purchaseMap.put(p.getSkus().get(0), p);
                        runNativeOnPurchased(p.getOriginalJson(), p.getSignature());
                    }
				}
				break;
			default:
				runNativeOnFailed("", responseCode + ">>" + debugMessage);
		}
	}

	private void querySkuDetails() {
		// Both the ID list and a finished setup are needed, so whichever arrives second triggers
		// the query.
		if (querySkuList == null || !billingSetupFinished) {
			return;
		}
		// 既に取得済み
		if (skusWithSkuDetails.size() > 10) {
			return;
		}
		// Only in-app details are fetched here; subscription details are fetched one at a time in
		// PaySubscriptionStart.
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setType(BillingClient.SkuType.INAPP)
				.setSkusList(querySkuList)
				.build();
		Log.i(TAG, "querySkuDetailsAsync");
		billingClient.querySkuDetailsAsync(params, this);

	}

	private void queryPurchases() {
		if (!billingClient.isReady()) {
			Log.e(TAG, "queryPurchases: BillingClient is not ready");
			return;
		}
		Log.i(TAG, "queryPurchases");
		// The two types arrive as two separate onQueryPurchasesResponse callbacks.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
		billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
		Log.i(TAG, "onQueryPurchasesResponse: " + list.size());
		// Every owned purchase is cached and reported as a restore, so the game can receive the
		// same purchase both as purchased and again as restored.
		for( Purchase p : list ) {
			purchaseMap.put(p.getSkus().get(0), p);
			runNativeOnRestore(p.getOriginalJson(), p.getSignature());
		}
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
		if (billingResult == null) {
			Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
			return;
		}

		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();
		switch (responseCode) {
			case BillingClient.BillingResponseCode.OK:
				Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				// queryNum is the number of IDs requested. It is compared with the whole cache,
				// which may also hold details from earlier queries.
				int queryNum = querySkuList.size();
				if (list == null) {
					Log.e(TAG, "onSkuDetailsResponse: Expected " + queryNum
							+ ", Found null SkuDetails. "
							+ "Check to see if the SKUs you requested are "
							+ "correctly published in the Google Play Console.");
					runNativeOnReceiveItemInfoFailed();
					break;
				} else {
                    for( SkuDetails details : list ) {
						skusWithSkuDetails.put(details.getSku(), details);
					}
                    // For example, requesting 3 IDs of which 2 are published caches 2, so the
                    // mismatch is logged, but the game still gets the success callback.
                    int resultNum = skusWithSkuDetails.size();
                    if (resultNum == queryNum) {
                        Log.i(TAG, "onSkuDetailsResponse: "
                                + "Found " + resultNum + " SkuDetails");
                    } else {
                        Log.e(TAG, "onSkuDetailsResponse: "
                                + "Expected " + queryNum + ", Found " + resultNum + " SkuDetails. "
                                + "Check to see if the SKUs you requested are "
                                + "correctly published in the Google Play Console.");
                    }
                    runNativeOnReceiveItemInfo();
                }
				break;
			// All failure codes, expected or not, end in nativeOnReceiveItemInfoFailed; the cases
			// differ only in log level.
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
				Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				runNativeOnReceiveItemInfoFailed();
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				runNativeOnReceiveItemInfoFailed();
				break;
			// These response codes are not expected.
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			default : {
				Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				runNativeOnReceiveItemInfoFailed();
			}
		}
	}

	/**
	 * IDs are split on single spaces: "a b c" gives [a, b, c]. When connected or already
	 * connecting, the list is stored and both queries run on the UI thread. Otherwise only a
	 * reconnect starts and this call's list is not stored, so the setup callback uses a list
	 * stored by an earlier call, or skips details if there is none.
	 */
	public static void ReqItemInfo(final String strItemIDList) {
		if (sInstance.isBillingConnecting || (sInstance.billingSetupFinished && sInstance.billingClient.isReady()) ) {
			List<String> skuList = Arrays.asList(strItemIDList.split(" "));
			sInstance.querySkuList = skuList;
			sInstance.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 再接続の場合もあるのでskuQueryする
					sInstance.querySkuDetails();
					sInstance.queryPurchases();
				}
			});
		} else {
			sInstance.isBillingConnecting = true;
			sInstance.billingClient.startConnection(sInstance);
		}
	}

	/**
	 * Uses cached details when present; otherwise it first fetches in-app details for this one ID
	 * and then launches. Failures reach nativeOnFailed in the "code>>message" form, with "??"
	 * where there is no response code.
	 */
	public static void PayStart(final String strItemKey, final String strBasePrice) {
		if (!sInstance.billingClient.isReady()) {
			Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
			runNativeOnFailed("", "??>>BillingClient_is_not_ready");
			return;
		}

		Log.i(TAG, "PayStart: " + strItemKey);
		SkuDetails skuDetails = sInstance.skusWithSkuDetails.get(strItemKey);
		if (skuDetails == null) {
			SkuDetailsParams params = SkuDetailsParams.newBuilder()
					.setType(BillingClient.SkuType.INAPP)
					.setSkusList(Arrays.asList(strItemKey))
					.build();
			sInstance.billingClient.querySkuDetailsAsync(params,
					(billingResult, list) -> {
						int responseCode = billingResult.getResponseCode();
						if (list != null && responseCode == BillingClient.BillingResponseCode.OK) {
							for( SkuDetails details : list ) {
								sInstance.skusWithSkuDetails.put(details.getSku(), details);
							}
							SkuDetails newSkuDetails = sInstance.skusWithSkuDetails.get(strItemKey);
							sInstance.launchBillingFlow(newSkuDetails);
						} else {
							runNativeOnFailed("", "??>>NoSkuDetail");
						}
					}
			);
		} else {
			sInstance.launchBillingFlow(skuDetails);
		}
	}

	/**
	 * The flow is launched on the UI thread. Only an immediate launch failure is reported here;
	 * the outcome of the purchase arrives in onPurchasesUpdated. With no activity nothing happens
	 * and nothing is reported.
	 */
	private void launchBillingFlow(SkuDetails skuDetails) {
		if(skuDetails == null) {
			runNativeOnFailed("", "??>>NULLSkuDetail");
			return;
		}
		if( mActivity != null )
		{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
							.build();
					BillingResult ret = billingClient.launchBillingFlow(mActivity, billingFlowParams);
					int responseCode = ret.getResponseCode();
					if (responseCode != BillingClient.BillingResponseCode.OK) {
						runNativeOnFailed("", responseCode + ">>" + ret.getDebugMessage());
					}
				}
			});
		}
	}

	/**
	 * Same path as PayStart, but with the subscription type, and a failed lookup reports its real
	 * response code.
	 */
	public static void PaySubscriptionStart(final String strItemKey, final String strBasePrice) {
		if (!sInstance.billingClient.isReady()) {
			Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
			runNativeOnFailed("", "??>>BillingClient_is_not_ready");
			return;
		}

		Log.i(TAG, "PaySubscriptionStart: " + strItemKey);
		SkuDetails skuDetails = sInstance.skusWithSkuDetails.get(strItemKey);
		if (skuDetails == null) {
			SkuDetailsParams params = SkuDetailsParams.newBuilder()
					.setType(BillingClient.SkuType.SUBS)
					.setSkusList(Arrays.asList(strItemKey))
					.build();
			sInstance.billingClient.querySkuDetailsAsync(params,
					(billingResult, list) -> {
						int responseCode = billingResult.getResponseCode();
						Log.i(TAG, "PaySubscriptionStart:querySkuDetailsAsync: " + responseCode);
						if (list != null && responseCode == BillingClient.BillingResponseCode.OK) {
							for( SkuDetails details : list ) {
								sInstance.skusWithSkuDetails.put(details.getSku(), details);
							}
							SkuDetails newSkuDetails = sInstance.skusWithSkuDetails.get(strItemKey);
							sInstance.launchBillingFlow(newSkuDetails);
						} else {
							runNativeOnFailed("", responseCode + ">>" + "NoSkuDetail");
						}
					}
			);
		} else {
			sInstance.launchBillingFlow(skuDetails);
		}
	}

	/**
	 * Consumes the cached purchase on the UI thread. The entry is removed and nativeOnConsumption
	 * queued only after an OK result; an unknown key or a failed consume reports nothing and keeps
	 * the entry, so a later PayEnd can try again.
	 */
	public static void PayEnd(final String strItemKey) {
		sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				Log.d(TAG, "PayEnd " + strItemKey);
				Purchase purchase = sInstance.purchaseMap.get(strItemKey);
				if (purchase != null) {
					ConsumeParams consumeParams = ConsumeParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();

					ConsumeResponseListener listener = new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								sInstance.purchaseMap.remove(strItemKey);
								runNativeOnConsumption(purchase.getOriginalJson(), purchase.getSignature());
							}
						}
					};

					sInstance.billingClient.consumeAsync(consumeParams, listener);
				}
			}
		});
	}

	public static void PayEndForSubs(final String strItemKey) {
		sInstance.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "PayEndForSubs " + strItemKey);
				Purchase purchase = sInstance.purchaseMap.get(strItemKey);
				// Pending or already acknowledged purchases are left alone and nothing is
				// reported.
				if (purchase != null &&
						purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
						!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();

					sInstance.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
							billingResult -> {
								Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode()
										+ " " + billingResult.getDebugMessage());
								sInstance.purchaseMap.remove(strItemKey);
								runNativeOnConsumption(purchase.getOriginalJson(), purchase.getSignature());
							}
					);
				}
			}
		});
	}

	/**
	 * Returns the raw details JSON cached for the ID, or an empty string when none is cached.
	 */
	public static String getSkuDetail(String strItemKey) {
		SkuDetails skuDetails = sInstance.skusWithSkuDetails.get(strItemKey);
		if (skuDetails == null) {
			return "";
		}
		return skuDetails.getOriginalJson();
	}

	public static String getPublicKey() {
		return base64EncodedPublicKey;
	}

	/**
	 * Clearing sInstance makes the next getInstance build a new client for the activity current at
	 * that time.
	 */
	public void onDestroy() {
		if (billingClient.isReady()) {
			Log.d(TAG, "BillingClient can only be used once -- closing connection");
			// IAB clients to be disconnected when our activity is destroyed.
			billingClient.endConnection();
		}
		sInstance = null;
	}

	/**
	 * Each runNative method queues its native call with queueEvent, and the work runs on the GL
	 * thread later, not before the method returns.
	 */
	public static void runNativeOnReceiveItemInfoFailed() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				//Cocos2dのGLスレッドで呼ばれる
				nativeOnReceiveItemInfoFailed();
			}
		});
	}

	public static void runNativeOnReceiveItemInfo() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				//Cocos2dのGLスレッドで呼ばれる
				nativeOnReceiveItemInfo();
			}
		});
	}

	public static void runNativeOnPurchased(final String strJsonPurchaseInfo, final String strSignature) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				//Cocos2dのGLスレッドで呼ばれる
				nativeOnPurchased(strJsonPurchaseInfo, strSignature);
			}
		});
	}

	public static void runNativeOnFailed(final String strItemKey, final String strInfo) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				//Cocos2dのGLスレッドで呼ばれる
				nativeOnFailed(strItemKey, strInfo);
			}
		});
	}

	public static void runNativeOnRestore(final String strJsonPurchaseInfo, final String strSignature) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				//Cocos2dのGLスレッドで呼ばれる
				nativeOnRestore(strJsonPurchaseInfo, strSignature);
			}
		});
	}

	public static void runNativeOnConsumption(final String strJsonPurchaseInfo, final String strSignature) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				//Cocos2dのGLスレッドで呼ばれる
				nativeOnConsumption(strJsonPurchaseInfo, strSignature);
			}
		});
	}
	/**
	 * These are declared native, so their bodies come from a loaded native library; in this class
	 * each is called only from its matching runNative wrapper.
	 */
	public native static void nativeOnReceiveItemInfoFailed();
	public native static void nativeOnReceiveItemInfo();
	public native static void nativeOnPurchased(final String strJsonPurchaseInfo, final String strSignature);
	public native static void nativeOnFailed(final String strItemKey, final String strInfo);
	public native static void nativeOnRestore(final String strJsonPurchaseInfo, final String strSignature);
	public native static void nativeOnConsumption(final String strJsonPurchaseInfo, final String strSignature);

}
