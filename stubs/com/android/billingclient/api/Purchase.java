// Stand-in for Play Billing's Purchase (Play Billing is served by no registry here). It reads the
// product, state, token and acknowledged flag from its JSON; the signature is kept as given.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;
	boolean acknowledged;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
		this.acknowledged = json.optBoolean("acknowledged");
	}

	public List<String> getProducts() {
		return Collections.singletonList(json.optString("productId"));
	}

	public int getPurchaseState() {
		// Gives the raw value, unlike Play Billing, which maps 4 to PENDING and others to
		// PURCHASED.
		return json.optInt("purchaseState");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
