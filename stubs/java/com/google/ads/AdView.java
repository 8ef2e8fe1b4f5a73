package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner (outside service, not rebuilt): a grey strip that shows
 * the request's keywords. No ad is fetched.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		init();
	}

	private void init() {
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		setText("Anuncio");
	}

	/** Loads the request: shows its keywords in place of an ad. */
	public void loadAd(AdRequest request) {
		setText("Anuncio: " + request.keywords);
	}
}
