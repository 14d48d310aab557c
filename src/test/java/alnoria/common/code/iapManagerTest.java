/*
 * Robolectric tests for iapManager, MainActivity's purchase handling for closing ads, run against
 * the billing stubs. The stub client connects at once and cancels every billing flow.
 * ownedPurchases is a static list of the user's purchases, so forgetPurchases clears it after each
 * test to keep tests independent. Results are read from mAdClosed, the close_ad button's
 * visibility and log lines under the "billingClient" tag.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import en.te.alnoria.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class iapManagerTest {

	/**
	 * A close.ad purchase in the stub's PURCHASED state (1), already acknowledged; signatures are
	 * checked over these exact bytes.
	 */
	static final String JSON =
			"{\"productId\":\"close.ad\",\"purchaseState\":1,\"purchaseToken\":\"t1\",\"acknowledged\":true}";

	@After
	public void forgetPurchases() {
		BillingClient.ownedPurchases.clear();
	}

	/**
	 * Goes through SplashScreen, so MainActivity is built from the intent it starts.
	 */
	static MainActivity start() {
		return MainActivityTest.next(Robolectric.buildActivity(SplashScreen.class).setup().get(), MainActivity.class);
	}

	static boolean logged(String message) {
		return ShadowLog.getLogsForTag("billingClient").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void purchaseAnswersUnpaid() {
		MainActivity main = start();
		View button = main.findViewById(R.id.close_ad);
		// The stub answers the billing flow with USER_CANCELED, so the ad stays.
		button.performClick();
		assertTrue(logged("Billing canceled"));
		assertFalse(main.mAdClosed);
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void ownedPurchaseThatDoesNotVerifyClosesNothing() throws Exception {
		// A signature not made over this JSON fails verification, so the log counts the purchase
		// but the ad stays.
		BillingClient.ownedPurchases.add(new Purchase(JSON, Base64.encodeToString(new byte[256], Base64.DEFAULT)));
		MainActivity main = start();
		assertTrue(logged("Purchase list size: 1"));
		assertFalse(main.mAdClosed);
		assertEquals(View.VISIBLE, main.findViewById(R.id.close_ad).getVisibility());
	}

	@Test
	public void acknowledgeAnswerClosesAdsOnlyWhenOk() {
		MainActivity main = start();
		// Calls the acknowledge listener directly: a non-OK answer changes nothing, and OK sets
		// mAdClosed and hides the button.
		main.mIapManager.ackPurchase.onAcknowledgePurchaseResponse(
				new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED));
		assertFalse(main.mAdClosed);
		main.mIapManager.ackPurchase.onAcknowledgePurchaseResponse(new BillingResult(BillingClient.BillingResponseCode.OK));
		assertTrue(main.mAdClosed);
		assertEquals(View.GONE, main.findViewById(R.id.close_ad).getVisibility());
	}

	@Test
	public void verifyPurchase() throws Exception {
		// A fresh RSA key pair signs the JSON with SHA1withRSA; verifyPurchase takes the Base64
		// X.509 public key, the JSON and the Base64 signature.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(JSON.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

		assertTrue(iapManager.verifyPurchase(key, JSON, signature));
		// Changing one token character breaks the match, and an empty signature fails too.
		assertFalse(iapManager.verifyPurchase(key, JSON.replace("t1", "t2"), signature));
		assertFalse(iapManager.verifyPurchase(key, JSON, ""));
	}
}
