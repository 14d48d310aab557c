/*
 * Receives text shared from another app through ACTION_SEND, saves any non-empty text as
 * "Lookup_word" in the private "MainActivity" preferences, then opens SplashScreen after a short
 * delay and closes itself.
 */
package en.te.alnoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import alnoria.common.code.SplashScreen;

public class get_share extends Activity {
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The null bundle check means text is saved only on first creation, not when the activity
		// is recreated.
		if (savedInstanceState == null && intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_SEND.equals(action)) {
				String strShare = intent.getStringExtra(Intent.EXTRA_TEXT);
				//if shared text found, then update sharedPreference
				if(strShare != null && strShare.length() > 0){
					SharedPreferences prefs = this.getSharedPreferences(
					      "MainActivity", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("Lookup_word", strShare);
					// commit writes synchronously, so the word is stored before SplashScreen
					// starts.
					editor.commit();
					Log.d("Look up word saved", strShare);
				}
			}
		}
		
		 // This runs on every launch, shared text or not, 100 ms later on the main thread.
		 new Handler().postDelayed(new Runnable() {
	         public void run() {
	        	 Intent i = new Intent(get_share.this,
									 SplashScreen.class);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					finish();
	         }
		 }, 100);

		
	}
	
}
