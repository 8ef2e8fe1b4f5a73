/*
 * Serves as the target of the doNothingIntent that CoverService builds with the DO_NOTHING action.
 * Any other action, or none, leaves it open on the donothing layout.
 */
package com.fenrerix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 *	Activity that closes itself when started with the DO_NOTHING action.
 */
public class DoNothing extends Activity {
	private String tag="DoNothing";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donothing);
		String action = getIntent().getAction();
	    
		if (action!=null) {
			if (action.equals("com.antijammer.DO_NOTHING")) {
		    	finish();
		    }
		}
	}
}
