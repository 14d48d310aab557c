package alnoria.common.code;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import en.te.alnoria.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The main screen: a tab for the dictionary (DetailFragment) and a tab for the web (WebActivity).
 * Language 1 is English, language 2 is Telugu.
 */
public class MainActivity extends TabActivity {

	iapManager mIapManager;
	/**
	 * Set to true only in iapCloseAdComplete; nothing here sets it back.
	 */
	boolean mAdClosed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("dictionary")
				.setIndicator(getString(R.string.tab_dictionary)).setContent(R.id.detail));
		tabHost.addTab(tabHost.newTabSpec("web")
				.setIndicator(getString(R.string.tab_web)).setContent(new Intent(this, WebActivity.class)));
		mIapManager = new iapManager(this);
		mIapManager.Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A word that get_share stored is looked up once.
		SharedPreferences prefs = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		String word = prefs.getString("Lookup_word", null);
		if (word != null) {
			// Removed before the lookup, so a later onResume does not show the same word again.
			prefs.edit().remove("Lookup_word").commit();
			TranslateToLang2(word);
		}
	}

	@Override
	protected void onDestroy() {
		mIapManager.Destroy();
		super.onDestroy();
	}

	public void TranslateToLang1(String word) {
		LookUp(word, 1);
	}

	/**
	 * Lang2 searches column 0 (English) and gives Telugu; Lang1 searches column 1 and gives
	 * English.
	 */
	public void TranslateToLang2(String word) {
		LookUp(word, 0);
	}

	// Finds the word in column 'from' of the word list (English, tab, Telugu) and shows it in the
	// dictionary tab with the other column, or with a 'not found' line.
	private void LookUp(String word, int from) {
		// The key is trimmed and matched ignoring case, so " WATER " finds "water"; the file's
		// columns are not trimmed.
		final String key = word.trim();
		// Stays as the answer when nothing matches or the file cannot be read.
		String found = getString(R.string.not_found);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(R.raw.words), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line needs a tab; a line without one has no column 1.
				String[] pair = line.split("\t");
				if (pair[from].equalsIgnoreCase(key)) {
					found = pair[1 - from];
					// The first matching line wins.
					break;
				}
			}
		} catch (IOException e) {
			Log.e("MainActivity", "Cannot read the word list", e);
		}
		final String translation = found;
		// The page's cpjs calls come on a background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Switches to the dictionary tab first, so the result is visible wherever the call
				// came from.
				getTabHost().setCurrentTab(0);
				GetDetailFragment().Show(key, translation);
			}
		});
	}

	public void iapCloseAdComplete() {
		mAdClosed = true;
		GetDetailFragment().UpdateAfterCloseAd();
	}

	DetailFragment GetDetailFragment() {
		return (DetailFragment) getFragmentManager().findFragmentById(R.id.detail);
	}
}
