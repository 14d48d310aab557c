/*
 * Robolectric tests for WebActivity running as MainActivity's web tab. openWebTab builds
 * MainActivity and takes the intent held by its "web" tab. It starts WebActivity from that intent
 * with MainActivity as its parent, as the tab host would. StopCountingWebView replaces the WebView
 * shadow in every test, and page is that shadow for web_view. The tests cover the address bar,
 * stop and progress display, the back key, the selection menu and its cpjs bridge, selection text
 * and long press.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import en.te.alnoria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.StopCountingWebView.class)
public class WebActivityTest {

	// ShadowWebView keeps no record of stopLoading: this one counts the calls.
	@Implements(WebView.class)
	public static class StopCountingWebView extends ShadowWebView {
		/**
		 * Number of stopLoading calls on this WebView so far.
		 */
		int stops;

		@Implementation
		protected void stopLoading() {
			stops++;
		}
	}

	// A WebView of a platform that still has copySelection; the test puts the copy on the clipboard.
	public static class CopyingWebView extends WebView {
		public CopyingWebView(Context context) {
			super(context);
		}

		public void copySelection() {
		}
	}

	MainActivity main;
	WebActivity web;
	WebView view;
	StopCountingWebView page;

	// Does the host's part: starts the web tab from the intent that MainActivity's tab records.
	@Before
	public void openWebTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("web")).getContentAsIntent());
		// Set before setup, so the activity already has MainActivity as parent when onCreate runs.
		shadowOf(controller.get()).setParent(main);
		web = controller.setup().get();
		view = web.findViewById(R.id.web_view);
		// Gives the StopCountingWebView shadow, because @Config installs it for every WebView.
		page = Shadow.extract(view);
	}

	int visibility(int id) {
		return web.findViewById(id).getVisibility();
	}

	@Test
	public void browse() {
		assertEquals("https://www.wikipedia.org/", page.getLastLoadedUrl());
		((EditText) web.findViewById(R.id.address)).setText("example.org");
		web.findViewById(R.id.go).performClick();
		assertEquals("http://example.org", page.getLastLoadedUrl());

		web.findViewById(R.id.stop).performClick();
		assertEquals(1, page.stops);

		// At 50% progress, stop and progress show, go hides and the address field takes the
		// current URL; at 100 they switch back.
		page.getWebChromeClient().onProgressChanged(view, 50);
		assertEquals(View.VISIBLE, visibility(R.id.stop));
		assertEquals(View.VISIBLE, visibility(R.id.progress));
		assertEquals(View.GONE, visibility(R.id.go));
		assertEquals(view.getUrl(), ((EditText) web.findViewById(R.id.address)).getText().toString());
		page.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.VISIBLE, visibility(R.id.go));
		assertEquals(View.GONE, visibility(R.id.stop));
		assertEquals(View.GONE, visibility(R.id.progress));

		page.setCanGoBack(true);
		// With history, the back key calls goBack once.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.getGoBackInvocations());

		page.setCanGoBack(false);
		// Without history, a back key sent as down then up does not go back again and finishes the
		// activity.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.getGoBackInvocations());
		assertTrue(web.isFinishing());
	}

	// As the page calls cpjs: only methods marked @JavascriptInterface are reachable.
	void callPage(String method, String value) throws Exception {
		// The object the page would reach as window.cpjs.
		Object cpjs = page.getJavascriptInterface("cpjs");
		Method called = cpjs.getClass().getMethod(method, String.class);
		assertNotNull(called.getAnnotation(JavascriptInterface.class));
		called.invoke(cpjs, value);
	}

	@Test
	public void translateSelection() throws Exception {
		// Starting an action mode lets WebActivity add its items: id 1 "To English", id 2 "To
		// Telugu".
		ActionMode mode = web.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode mode) { }
		});
		Menu menu = mode.getMenu();
		assertEquals("To English", menu.findItem(1).getTitle().toString());
		assertEquals("To Telugu", menu.findItem(2).getTitle().toString());
		// Item 1 loads a javascript: URL that passes the page's selection to
		// cpjs.TranslateToLang1.
		menu.performIdentifierAction(1, 0);
		assertEquals("javascript:window.cpjs.TranslateToLang1(window.getSelection().toString())",
				page.getLastLoadedUrl());

		// Switches to the web tab first, so assertShows also shows that a lookup returns to the
		// dictionary tab.
		main.getTabHost().setCurrentTab(1);
		callPage("TranslateToLang2", "water");
		MainActivityTest.assertShows(main, "water", "నీరు");
		callPage("TranslateToLang1", "చెట్టు");
		MainActivityTest.assertShows(main, "చెట్టు", "tree");
		// An empty word leaves the last result shown.
		callPage("TranslateToLang2", "");
		MainActivityTest.assertShows(main, "చెట్టు", "tree");

		WebView copying = new CopyingWebView(web);
		// On a WebView with copySelection, the text comes from the clipboard: empty before
		// anything is copied, then "water".
		assertEquals("", web.GetSelectionText(copying));
		((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).setText(new SpannableString("water"));
		assertEquals("water", web.GetSelectionText(copying));
	}

	@Test
	public void longPressSaysSelectTextNow() {
		// A long press shows a toast asking for a text selection.
		page.getOnLongClickListener().onLongClick(view);
		assertEquals("select text now", ShadowToast.getTextOfLatestToast());
	}
}
