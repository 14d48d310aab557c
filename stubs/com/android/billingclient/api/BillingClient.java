// Stand-in for Play Billing's BillingClient (Play Billing is served by no registry here). It
// connects at once and answers unpaid: the user owns only the purchases that a test puts in
// ownedPurchases, and every billing flow ends as canceled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	/** The purchases that the user owns: none, unless a test adds one. */
	public static final List<Purchase> ownedPurchases = new ArrayList<>();

	private final PurchasesUpdatedListener listener;
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
				new ArrayList<>(ownedPurchases));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params,
			ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<>();
		// Makes details for every requested product, whatever its id, and answers at once; Play
		// Billing asks the Play Store and leaves out products it does not know.
		for (QueryProductDetailsParams.Product product : params.productList) {
			details.add(new ProductDetails(product.productId, product.productType));
		}
		responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
		listener.onPurchasesUpdated(canceled, null);
		return canceled;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params,
			AcknowledgePurchaseResponseListener responseListener) {
		for (Purchase purchase : ownedPurchases) {
			if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
				purchase.acknowledged = true;
			}
		}
		responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
	}
}
