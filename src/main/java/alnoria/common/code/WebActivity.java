/*
 * Shows a web page inside the app and lets the user send selected text to the parent MainActivity
 * for translation into one of two languages. onCreate sets up the WebView with JavaScript, zoom, a
 * go/stop button pair swapped by load progress, an address box and a start URL read from
 * resources, then exposes IJavascriptHandler to pages as cpjs. When a text-selection action mode
 * starts, two translate items are added. Each item first copies the selection to the clipboard
 * through reflection. When that yields no text, it has the page script hand window.getSelection()
 * back through the cpjs bridge, and both routes end in MainActivity.TranslateToLang1 or
 * TranslateToLang2.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import en.te.alnoria.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebActivity extends Activity{
	
	/**
	 * Parent captured from getParent() in onCreate, so this activity is expected to run embedded
	 * in a MainActivity; the JavaScript bridge methods skip translation when it is null.
	 */
	MainActivity mMainActivity;
	/**
	 * Read by GetSelectionText after the selection has been copied; this is the older android.text
	 * clipboard, which offers hasText and getText.
	 */
	private ClipboardManager clipboard;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParent() is null for a top-level activity; casting null succeeds, while a parent of
        // any other type throws ClassCastException here.
        mMainActivity = (MainActivity) getParent();
        // Window features must be requested before setContentView, or the framework throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(Const.GetResource(R.attr.actionBarTabStyle));
        
        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        
        // Makes the window progress indicator visible; onProgressChanged feeds it through
        // setProgress.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
          WebView wv = (WebView) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
          
          // JavaScript is needed both for the cpjs bridge and for the javascript: URLs that the
          // translate handlers load as their fallback.
          wv.getSettings().setJavaScriptEnabled(true);
          registerForContextMenu(wv);
          // A long press is handed to WebActivityLongClickListener, which calls emulateShiftHeld
          // on this WebView.
          wv.setOnLongClickListener(new WebActivityLongClickListener(this));
          
          wv.getSettings().setSupportZoom(true);
          wv.getSettings().setBuiltInZoomControls(true);
          wv.setWebChromeClient(new WebChromeClient() {

           // Runs on each progress report from 0 to 100. Below 100, stop shows, go hides, the
           // address box mirrors view.getUrl() and the progress bar shows the value. At 100, the
           // buttons swap back and the bar hides. For example, 40 leaves stop visible and the bar
           // at 40, and a later 100 restores go. The views are looked up on every call, and only
           // the progress bar and address box are checked for null.
           public void onProgressChanged(WebView view, int progress) { 
            //Show the stop button and progress while loading, the go button once loaded
             setProgress(progress);

             
             final ProgressBar progressBar = (ProgressBar) findViewById(Const.GetResource(R.dimen.abc_edit_text_inset_bottom_material));
             ImageButton buttonGo = (ImageButton) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_icon_width));
             ImageButton buttonStop = (ImageButton) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_left));
             
             if(progress < 100) {
            	 	buttonStop.setVisibility( View.VISIBLE);
            	 	buttonGo.setVisibility(View.GONE);
             	
                    String url = view.getUrl();

                    EditText editText = (EditText) findViewById(Const.GetResource(R.dimen.abc_disabled_alpha_material_light));
                    if(editText != null) {
                    	editText.setText(url);
                    }
                    
                    if( progressBar != null ) {
                   	 progressBar.setVisibility( View.VISIBLE);
                   	      progressBar.setProgress(progress);
                    }
             } else {
            		buttonGo.setVisibility(View.VISIBLE);
            		buttonStop.setVisibility(View.GONE);
            		
                if( progressBar != null ) {
                	progressBar.setVisibility( View.GONE);
                }
             }

            }
        });
          		//Make sure links kick back to this view
          wv.setWebViewClient(new WebViewClient());
          
		String url = getResources().getString(Const.GetResource(R.string.dummy_web_url));
        wv.loadUrl(url);
        
        // Exposes only IJavascriptHandler's @JavascriptInterface methods to page scripts, as
        // window.cpjs; onTranslate1Click and onTranslate2Click fall back to them when the native
        // copy returns no text.
        wv.addJavascriptInterface(new IJavascriptHandler(), "cpjs");

        //implement button
        ImageButton buttonGo = (ImageButton) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_icon_width));
        if(buttonGo != null) {
	        buttonGo.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view ) {
	                //Find the text box
	                EditText editText = (EditText) findViewById(Const.GetResource(R.dimen.abc_disabled_alpha_material_light));
	                if(editText != null) {
		                String url = editText.getText().toString();
		                if(!url.startsWith("http://") && !url.startsWith("https://"))
		                {
		                  url = "http://" + url;
		                }
		                
		                //Load the URL
		                WebView wv = (WebView) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
		                wv.loadUrl(url);
	                }
	            }
	        });
        }
        
        //implement button
        ImageButton buttonStop = (ImageButton) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_left));
        if(buttonStop != null) {
	        buttonStop.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view ) {
	            		WebView wv = (WebView) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
	            		wv.stopLoading();
	            }
	        });
        }
    }

	/**
	 * Methods reached from page JavaScript as cpjs.TranslateToLang1 and cpjs.TranslateToLang2; the
	 * WebView calls them on its own background thread, not the UI thread. Null or empty selections
	 * and a missing parent produce no translation.
	 */
	final class IJavascriptHandler {
	    @JavascriptInterface
	    public void TranslateToLang1(String value) {
	    	Log.d("selection data", value);
	    	if (value != null && value.length() > 0 && mMainActivity != null) {
	    		mMainActivity.TranslateToLang1(value);
	    	}
	    }
	    
	    @JavascriptInterface
	    public void TranslateToLang2(String value) {
	    	Log.d("selection data", value);
	    	if (value != null && value.length() > 0 && mMainActivity != null) {
	    		mMainActivity.TranslateToLang2(value);
	    	}
	    }
	}
	
	/**
	 * Dispatches a synthetic left-shift key-down with zero event times, no repeat and no meta
	 * state, and sends no matching key-up, so the view sees shift as held. It then re-registers
	 * the context menu and shows a toast; any exception is logged and swallowed.
	 */
	final void emulateShiftHeld(WebView view) {
	    try {
	      KeyEvent shiftPressEvent = new KeyEvent(0,0,
	                  KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
	      shiftPressEvent.dispatch(view);
	      
	      registerForContextMenu(view);
	      
	      Toast.makeText(this, "select text now", Toast.LENGTH_SHORT).show();    
	    } catch (Exception e) {
	      Log.e("dd", "Exception in emulateShiftHeld()", e);
	    }
	  }
    
    /**
     * Back with page history steps the WebView back and returns true. Back without history breaks
     * out of the switch and, like every other key, reaches super.onKeyDown; its result is ignored,
     * so every key-down is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
            	{
	            WebView wv = (WebView) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
	            if (!wv.canGoBack()) break;
	            wv.goBack();
            	}
                return true;
        }
        super.onKeyDown(keyCode, event);

        return true;
    }
    
    /**
     * Adds two always-shown translate items to every action mode started in this activity, using
     * group, id and order 1 and 2. Their click listeners return true, so the mode's own click
     * handling does not run for them, and super runs only after both items are added.
     */
    @Override
	public void onActionModeStarted(ActionMode mode) {
    	Menu menu = mode.getMenu();
    	MenuItem translate1 = menu.add(1, 1, 1,
    	        getResources().getString(Const.GetResource(R.bool.mtrl_btn_textappearance_all_caps)));
    	translate1.setIcon(Const.GetResource(R.animator.mtrl_extended_fab_change_size_expand_motion_spec));
    	translate1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        translate1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	onTranslate1Click();
                return true;
            }
        });

 
    	MenuItem translate2 = menu.add(2, 2, 2,
    	        getResources().getString(Const.GetResource(R.bool.workmanager_test_configuration)));
    	translate2.setIcon(Const.GetResource(R.animator.mtrl_extended_fab_hide_motion_spec));
    	translate2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        translate2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	onTranslate2Click();
                return true;
            }
        });
        
		super.onActionModeStarted(mode);
	}
    
    /**
     * Returns the current selection by making the WebView copy it to the clipboard and then
     * reading the clipboard. getDeclaredMethod sees only methods declared on the exact runtime
     * class, so when copySelection is absent there, the provider object from getWebViewProvider is
     * tried instead. A null view, no usable method or a failed invocation gives ""; otherwise the
     * result is whatever text the clipboard holds after the copy.
     */
    public String GetSelectionText(WebView web) {
    	if(web != null) {

			Class<?> klass = web.getClass();
			Method method = null;
            // Copy the selection into the clipboard via the hidden copySelection method,
            // either on the WebView itself or on its provider
            try {
                method = klass.getDeclaredMethod("copySelection", null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if(method != null) {
                try {
                    method.invoke(web, null);
                    Log.e("Activity", "Copied selection into clipboard");

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return "";
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return "";
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return "";
                }                    
            } else {
                try {
                    // Reached when copySelection is not declared on the WebView class itself; the
                    // earlier NoSuchMethodException was only logged, leaving method null.
                    method = klass.getDeclaredMethod("getWebViewProvider", null);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                if(method == null)
                    return "";
                try {
                    final Object webViewProvider = method.invoke(web, null);
                    Method copySelection = webViewProvider.getClass().getDeclaredMethod("copySelection", null);
                    if(copySelection == null) return "";
                    copySelection.invoke(webViewProvider, null);
                    Log.e("Activity", "Copied selection into clipboard");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return "";
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return "";
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return "";
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return "";
                }                    
            }
			
            String text = clipboard.hasText() ? clipboard.getText().toString() : "";
            Log.d("selection data", text);
            return text;
    	}
    	return "";
    }
    
    /**
     * Tries the native clipboard copy first. If it yields no text, a javascript: URL runs in the
     * page and passes window.getSelection() back through cpjs.TranslateToLang1, so translation
     * then happens asynchronously on the bridge thread.
     */
    public void onTranslate1Click() {
        WebView web = (WebView) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
        String text = GetSelectionText(web);
        if(text != null && text.length() > 0) {
        	mMainActivity.TranslateToLang1(text);
        } else {
	        web.loadUrl("javascript:window.cpjs.TranslateToLang1(window.getSelection().toString())");
		}
    }

    /**
     * Same two-step lookup as onTranslate1Click, ending in TranslateToLang2.
     */
    public void onTranslate2Click() {
        WebView web = (WebView) findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
        String text = GetSelectionText(web);
        if(text != null && text.length() > 0) {
        	mMainActivity.TranslateToLang2(text);
        } else {
	        web.loadUrl("javascript:window.cpjs.TranslateToLang2(window.getSelection().toString())");
		}
    }
}
