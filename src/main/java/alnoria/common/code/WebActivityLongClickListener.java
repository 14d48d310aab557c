/*
 * Turns a long press anywhere the listener is attached into WebActivity's emulated shift-held
 * selection on its WebView.
 */
package alnoria.common.code;

import android.view.View;
import android.webkit.WebView;

import en.te.alnoria.R;

class WebActivityLongClickListener implements View.OnLongClickListener {

    final WebActivity outer;

    WebActivityLongClickListener(WebActivity activity){
        outer = activity;
    }

    @Override
    public boolean onLongClick(View v) {
    	WebView webView = (WebView) outer.findViewById(Const.GetResource(R.dimen.abc_dropdownitem_text_padding_right));
    	outer.emulateShiftHeld(webView);
        // Returning true consumes the long press, so the view's default long-press handling does
        // not run.
        return true;
    }


}
