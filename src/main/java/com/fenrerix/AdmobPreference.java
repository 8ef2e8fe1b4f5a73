/*
 * Builds a preference row whose whole view is inflated from the admob_preference layout in place
 * of the framework default.
 */
package com.fenrerix;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Componente que presenta un anuncio en la lista de preferencias de opciones
 *
 */
public class AdmobPreference extends Preference {

	public AdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the layout root's own layout parameters are dropped,
		// and the row does not show the usual title or summary views.
		View view = inflater.inflate(R.layout.admob_preference, null);
		return view;
	}

}
