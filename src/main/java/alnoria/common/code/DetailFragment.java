/*
 * Shows the dictionary result and the close-ad button: onCreateView inflates the detail layout and
 * routes button clicks to MainActivity's iapManager, and MainActivity later calls Show after a
 * lookup and UpdateAfterCloseAd after a purchase; both read views through getView, so they work
 * only once the view exists.
 */
package alnoria.common.code;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import en.te.alnoria.R;

/**
 * The dictionary tab: shows a word and its translation, and offers the purchase that closes ads.
 */
public class DetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail, container, false);
		view.findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).mIapManager.Start(DetailFragment.this);
			}
		});
		return view;
	}

	public void Show(String word, String translation) {
		((TextView) getView().findViewById(R.id.word)).setText(word);
		((TextView) getView().findViewById(R.id.translation)).setText(translation);
	}

	public void UpdateAfterCloseAd() {
		// The button follows mAdClosed at each call: it is gone once the purchase is recorded and
		// visible otherwise.
		getView().findViewById(R.id.close_ad).setVisibility(
				((MainActivity) getActivity()).mAdClosed ? View.GONE : View.VISIBLE);
	}
}
