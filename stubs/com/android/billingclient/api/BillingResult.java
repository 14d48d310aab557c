// Stand-in for Play Billing's BillingResult (Play Billing is served by no registry here).
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;

	public BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
