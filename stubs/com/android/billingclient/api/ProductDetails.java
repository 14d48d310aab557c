// Stand-in for Play Billing's ProductDetails (Play Billing is served by no registry here).
package com.android.billingclient.api;

public final class ProductDetails {
	final String productId;
	final String productType;

	ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	@Override
	public String toString() {
		return "ProductDetails{" + productId + ", " + productType + "}";
	}
}
