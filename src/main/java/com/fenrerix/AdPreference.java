/*
 * Builds a preference row that appends a banner ad to the view the framework creates for it,
 * sending a fresh ad request with a fixed keyword set each time the row's view is built.
 */
package com.fenrerix;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class AdPreference extends Preference {

	public AdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		/* Añade un anuncio al dialogo de opciones */
		final View view = super.onCreateView(parent);
		// The cast requires the preference to be inflated with an Activity context; any other
		// context throws ClassCastException here.
		final Activity activity = (Activity) getContext();

		final AdView adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// Assumes the default preference layout's root is a LinearLayout, so the banner is added
		// after the row's existing children.
		LinearLayout linearLayout = (LinearLayout) view;
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		Set<String> keywords = new HashSet<String>();
		keywords.add("football");
		keywords.add("sports");
		keywords.add("eurocup");
		keywords.add("sex");
		keywords.add("games");
		adRequest.setKeywords(keywords);
		
		adView.loadAd(adRequest);

		return view;
	}

}
