/*
 * Robolectric tests for the share-to-lookup path, the launcher and MainActivity's word lookup.
 * Robolectric doesn't launch activities that others start, so next takes the last intent an
 * activity started, checks its target and builds that activity from it. Chained calls to next
 * follow get_share to SplashScreen to MainActivity. assertShows checks that the dictionary tab is
 * current with the expected word and translation. stored checks the preference key that
 * MainActivity.onResume reads and removes.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import en.te.alnoria.R;
import en.te.alnoria.get_share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// Does the host's part: starts the activity that 'from' asked for last.
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void assertShows(MainActivity main, String word, String translation) {
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(word, ((TextView) main.findViewById(R.id.word)).getText().toString());
		assertEquals(translation, ((TextView) main.findViewById(R.id.translation)).getText().toString());
	}

	static get_share share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		get_share activity = Robolectric.buildActivity(get_share.class, intent).setup().get();
		// Advances the main looper 100 ms, so work the activity posted within that time runs
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	static boolean stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
				.contains("Lookup_word");
	}

	@Test
	public void sharedWordIsLookedUp() {
		get_share activity = share("water");
		assertTrue(activity.isFinishing());
		// SplashScreen starts MainActivity, whose onResume finds the stored word, looks it up with
		// TranslateToLang2 (English column to Telugu) and removes the key.
		MainActivity main = next(next(activity, SplashScreen.class), MainActivity.class);
		assertShows(main, "water", "నీరు");
		assertFalse(stored());
	}

	@Test
	public void emptyShareStoresNothing() {
		get_share activity = share("");
		// Empty text leaves no key, yet get_share still starts SplashScreen.
		assertFalse(stored());
		next(activity, SplashScreen.class);
	}

	@Test
	public void startOpensMainActivityWithBothTabs() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		assertEquals(R.id.detail, shadowOf(tabs.getSpecByTag("dictionary")).getContentViewId());
		assertEquals(WebActivity.class.getName(),
				shadowOf(tabs.getSpecByTag("web")).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void lookupRules() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// TranslateToLang1 trims the word and searches the Telugu column, so " చెట్టు " becomes
		// "చెట్టు" and gives "tree".
		main.TranslateToLang1(" చెట్టు ");
		assertShows(main, "చెట్టు", "tree");
		// equalsIgnoreCase matches "WATER" to the list's "water", while the shown word keeps the
		// trimmed input's case.
		main.TranslateToLang2("  WATER ");
		assertShows(main, "WATER", "నీరు");
		// A word found in neither lookup gives the not_found string; "sun" is searched only in the
		// Telugu column here.
		main.TranslateToLang2("moon");
		assertShows(main, "moon", "not found");
		main.TranslateToLang1("sun");
		assertShows(main, "sun", "not found");
	}
}
