// Stand-in for Play Billing's ProductDetailsResponseListener (Play Billing is served by no registry here).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList);
}
