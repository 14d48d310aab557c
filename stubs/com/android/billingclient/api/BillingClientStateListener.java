// Stand-in for Play Billing's BillingClientStateListener (Play Billing is served by no registry here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingServiceDisconnected();

	void onBillingSetupFinished(BillingResult result);
}
