/*
 * Sells and restores one one-time in-app product through the Play Billing library; owning the
 * product removes ads. Init connects and, once setup succeeds, queries owned in-app purchases.
 * Start(DetailFragment) remembers the fragment and launches the purchase flow, building and
 * connecting a new client first when the current one is not ready. Purchases from the startup
 * query and from onPurchasesUpdated both pass through handlePurchases, which checks product id,
 * state and an RSA signature. It then acknowledges the purchase or, if it is already acknowledged,
 * tells MainActivity and the fragment at once; ackPurchase delivers the same two calls once
 * acknowledgement succeeds.
 */
package alnoria.common.code;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class iapManager implements PurchasesUpdatedListener {
    /**
     * Product id of closing all ads
     */
    public static final String PRODUCT_ID = "close.ad";
    /*
     * Key Factory Algorithm
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /*
     * Signature Algorithm
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    /*
     * Detail Fragment context
     */
    private DetailFragment m_DetailFragment = null;

    // Google play in-app billing
    AcknowledgePurchaseResponseListener ackPurchase =
    		new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
		// Only an OK result unlocks ad removal: MainActivity.iapCloseAdComplete runs, and the
		// fragment given to Start refreshes if one was set. Any other code leaves the purchase
		// unacknowledged, so acknowledgement can be attempted again on a later pass through
		// handlePurchases.
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult result) {
   	    	 if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
   	    		m_pParent.iapCloseAdComplete();
   	    		if(m_DetailFragment != null) m_DetailFragment.UpdateAfterCloseAd(); 
   	    	 }
		}
    };
    /**
     * Serves both as the Context for building the client and as the Activity that hosts
     * launchBillingFlow.
     */
    private MainActivity m_pParent;
    
    public iapManager(MainActivity parent) {
    	m_pParent = parent;
    }
    
    /**
     * Null until Init runs; Start replaces it with a fresh client whenever isReady() is false.
     */
    private BillingClient billingClient ;

    /**
     * Must run before Start, because Start calls isReady on the client built here. When setup
     * reports OK, owned in-app purchases are queried, so a purchase made earlier restores ad
     * removal at startup.
     */
    public void Init() {
    	// setListener(this) routes the results of launchBillingFlow to onPurchasesUpdated.
    	billingClient = BillingClient.newBuilder(m_pParent).enablePendingPurchases().setListener(this).build();
    	billingClient.startConnection(new BillingClientStateListener() {
			// No reconnect happens here; the next Start builds a new client if the connection is
			// not ready.
			@Override
			public void onBillingServiceDisconnected() {
			}

			@Override
			public void onBillingSetupFinished(BillingResult result) {
				  if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					  Log.d("billingClient", "In-app Billing is set up OK");
					  billingClient.queryPurchasesAsync(
					    		QueryPurchasesParams.newBuilder()
					    		.setProductType(BillingClient.ProductType.INAPP)
					    		.build(),
					    		new PurchasesResponseListener() {
	
								@Override
								public void onQueryPurchasesResponse(BillingResult result,
										List<Purchase> purchases) {
									// A null or empty list means nothing is owned, and nothing is
									// handled.
									if(purchases != null && purchases.size() > 0) {
										Log.d("billingClient", "Purchase list size: "+purchases.size());
										
										handlePurchases(purchases);
									}
								}
					    	});
				  }
			}
		});
    }

    /**
     * The null check lets Destroy run even if Init never did.
     */
    public void Destroy() {
    	if(billingClient != null) billingClient.endConnection();
	}

	/**
	 * Keeps the fragment so the purchase callbacks can refresh it. With a ready client the flow
	 * starts now; otherwise a new client connects and starts the flow only when setup reports OK,
	 * so a failed setup ends without any callback.
	 */
	public void Start(DetailFragment df) {
    	m_DetailFragment = df;

    	if(billingClient.isReady()) {
    		initiatePurchase();
    	} else {
	    	billingClient = BillingClient.newBuilder(m_pParent).enablePendingPurchases().setListener(this).build();
	    	billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
				}
	
				@Override
				public void onBillingSetupFinished(BillingResult result) {
					  if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						  initiatePurchase();
					  }
				}
			});
    	} 
    	
	}

    /**
     * Queries details for PRODUCT_ID alone and launches the purchase screen for the first entry
     * returned. A non-OK result or an empty list launches nothing, and the purchase outcome
     * arrives later in onPurchasesUpdated.
     */
    private void initiatePurchase() {
    		Log.d("billingClient", "initiatePurchase ");
	        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
	        productList.add(QueryProductDetailsParams.Product.newBuilder()
	                .setProductId(PRODUCT_ID)
	                .setProductType(BillingClient.ProductType.INAPP)
	                .build());
	        QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
				    	.setProductList(productList)
				    	.build();
	        
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
					new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult,
								List<ProductDetails> productDetailsList) {
							Log.d("billingClient", "onProductDetailsResponse: billingResult = "
											+billingResult.toString()
											+"productDetailsList = "
											+productDetailsList.toString());
							// Process the result.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								Log.d("billingClient", "initiatePurchase, billingResult = OK ");

								if(productDetailsList != null && productDetailsList.size() > 0) { // check contains
									Log.d("billingClient", "initiatePurchase, productDetailsList.size() > 0 ");
									ProductDetails productDetails =
									        productDetailsList.get(0);
									
									Log.d("billingClient", "initiatePurchase, productDetails = " + productDetails.toString());

									List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =	new ArrayList<>();
									productDetailsParamsList.add(
								        BillingFlowParams.ProductDetailsParams.newBuilder()
							            .setProductDetails(productDetails)
							            .build()
									);
									
									BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
									     .setProductDetailsParamsList(productDetailsParamsList)
									     .build();

									Log.d("billingClient", "launchBillingFlow()");
									// Launch the billing flow
									 billingClient.launchBillingFlow(m_pParent, billingFlowParams);
								}

							}
						}
				    });
    }
    
    /**
     * For each purchase, getProducts() is turned into a lowercase string and stripped of its first
     * and last characters to form sSku. A single product gives "[close.ad]" and then "close.ad",
     * which matches PRODUCT_ID. A two-product purchase gives "close.ad, other", which matches
     * nothing. PRODUCT_ID must therefore stay lowercase to match.
     */
    void handlePurchases(final List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
        	String sProducts = purchase.getProducts().toString().toLowerCase();
        	String sSku = sProducts.substring(1, sProducts.length() -1);
        	
        	Log.d("billingClient", "Product name: "+ sProducts + " sSku = " + sSku);
            
            // A purchased item with a valid signature is acknowledged first if needed. The unlock
            // calls then come from ackPurchase, or run right away when the purchase is already
            // acknowledged.
            if(PRODUCT_ID.equals(sSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            	//we check valid after Google billing shows OK, so just check the signature here.
            	if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){
            		//check if purchase is acknowledged
	    		    if (!purchase.isAcknowledged()) {
	    		        AcknowledgePurchaseParams acknowledgePurchaseParams =
	    		                AcknowledgePurchaseParams.newBuilder()
	    		                    .setPurchaseToken(purchase.getPurchaseToken())
	    		                    .build();

	    		        // Asynchronous; the outcome reaches ackPurchase.
	    		        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
	    		    } else {
	    		    	Log.d("billingClient", "check inapp valid close all ad");
		    		    m_pParent.iapCloseAdComplete();
		    		    if(m_DetailFragment != null) m_DetailFragment.UpdateAfterCloseAd(); 
	    		    }
            	} else {
            		// stop processing purchases once a signature fails to verify
            		break;
            	}
            } else if(PRODUCT_ID.equals(sSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            	
            } else {
            	// Reached for this product only when its state is neither PURCHASED nor PENDING,
            	// which includes UNSPECIFIED_STATE, and no action is taken. Pending purchases are
            	// also left alone until a later pass sees them as purchased.
            	if("close.ad".equals(sSku)) {
                     if( purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE ) {
                     }
            	}
            }
        }
    }
    
    /**
     * Checks the purchase JSON against the embedded Base64 public key. A key that fails to parse
     * yields false rather than an exception.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Base64 encoded public key
        String base64EncodedPublicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnVmDYT38r0WFyVA46hy9JlyNXVCgamymtzjlb9LOoCZkEoyff3Jqvc9/x8F+Xm4zmr5XROLZgIsI0QDHklZvPEVXyXlRb8TAy+ySs/mPDPXZm0tnxzQ10DVDY79ar6oggqTBIV1tyG7uEtQfcR8sRDgKJLeR86KKz4uDXSvnzsem4sbbGsR37aMMvkAo4uPsyUCz2O2qF4wGlz2Yw/T421+V5+W01m7BezGWyi2hLWThrP/DvUv9sh/3vntDWEFpARVMSF7+Si836/wx8PnGOygjfu07AkeK0XrSocls1oepJ5bqtHDBepJPv0Z2zXnSBzpJwyFAMhIEchjK8r8grwIDAQAB";
        try {
            return verifyPurchase(base64EncodedPublicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Verifies that the data was signed with the given signature.
     * 
     * @param base64PublicKey
     *            the base64-encoded public key to use for verifying.
     * @param signedData
     *            the signed JSON data.
     * @param signature
     *            the signature (base64-encoded).
     * @return true if all inputs are present and the signature matches
     * @throws IOException
     *             if the public key is invalid
     */
    public static boolean verifyPurchase(String base64PublicKey,
            String signedData, String signature) throws IOException {
        // Null or empty inputs return false before any key parsing.
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signedData)) {
            return false;
        }

        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     * 
     * @param encodedPublicKey
     *            Base64-encoded public key
     * @throws IOException
     *             if the key specification is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey)
            throws IOException {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught
            // here and reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory
                    .getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(
                    decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // A decoded key that is not a valid X.509 key spec becomes an IOException, which
            // verifyValidSignature maps to false.
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data. Returns true if the data is correctly signed.
     * 
     * @param publicKey
     *            public key associated with the developer account
     * @param signedData
     *            signed data from server
     * @param signature
     *            server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData,
            String signature) {
        // Checks a SHA1withRSA signature over signedData. A signature that fails Base64 decoding,
        // a mismatch, an unusable key and a SignatureException all return false; only a missing
        // algorithm throws.
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature signatureAlgorithm = Signature
                    .getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
            	Log.d("billingClient", "Verify not valid");
            	Log.d("billingClient", "signedData = " + signedData);
            	Log.d("billingClient", "signature = " + signature);
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // "SHA1withRSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        }
        // Reached after an InvalidKeyException or a SignatureException.
        return false;
    }

	/**
	 * Purchases are handled only for OK or ITEM_ALREADY_OWNED with a non-null list; a cancellation
	 * is only logged, and every other code is ignored. Both accepted paths go through
	 * handlePurchases, so the signature check and acknowledgement work the same way as for the
	 * startup query.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult,
			List<Purchase> purchases) {
		Boolean bApplyPurchase = false;
	    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
	            && purchases != null) {
	    	Log.d("billingClient", "Billing complete");
	    	bApplyPurchase = true;
	    } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
	    		&& purchases != null) {
	    	Log.d("billingClient", "Billing found already owned item");
	    	bApplyPurchase = true;
	    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
	    	Log.d("billingClient", "Billing canceled");
	    } else {
	    	bApplyPurchase = false;
	    }
	    
	    if(bApplyPurchase) {
	    	handlePurchases(purchases);
	    }
	}
    
}
