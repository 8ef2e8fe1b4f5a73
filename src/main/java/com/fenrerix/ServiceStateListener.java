/*
 * A phone-state listener whose only working callback copies the new ServiceState's state code into
 * service.serviceState. Every other override has an empty body, so those events change nothing in
 * the service. The activity shows the stored state through its siren image and text.
 */
package com.fenrerix;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

final class ServiceStateListener extends PhoneStateListener {
	final CoverService service;

	ServiceStateListener(CoverService service) {
		this.service = service;
	}

	@Override
	public void onCallForwardingIndicatorChanged(boolean b) {

	}

	@Override
	public void onCallStateChanged(int state, String inc) {

	}

	@Override
	public void onCellLocationChanged(CellLocation loc) {

	}

	@Override
	public void onDataActivity(int state) {

	}

	@Override
	public void onDataConnectionStateChanged(int state) {

	}

	@Override
	public void onMessageWaitingIndicatorChanged(boolean b) {

	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		// getState() returns one of the ServiceState constants, such as in service or out of
		// service.
		service.serviceState = serviceState.getState();
	}

	@Override
	public void onSignalStrengthChanged(int strength) {

	}
}
