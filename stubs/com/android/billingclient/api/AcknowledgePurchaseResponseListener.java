// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (Play Billing is served by no registry here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult result);
}
