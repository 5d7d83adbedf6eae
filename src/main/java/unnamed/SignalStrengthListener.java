/*
 * Keeps the activity's signalStrength field current from telephony callbacks. A GSM reading in ASU
 * becomes dBm; for example, ASU 10 gives 10*2-113 = -93. The unknown value 99 is stored as is, and
 * CDMA readings come in dBm already.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import telsanix.activity.lunchActivity;

public final class SignalStrengthListener extends PhoneStateListener {
	
	final lunchActivity activity;

	public SignalStrengthListener(lunchActivity activity) {
		this.activity = activity;
	}
	
	  public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
	    super.onSignalStrengthsChanged(signalStrength);
	    if (signalStrength.isGsm()) {
	      // 99 means unknown; otherwise convert ASU to dBm
	      if (signalStrength.getGsmSignalStrength() != 99)
	    	  this.activity.signalStrength = (signalStrength.getGsmSignalStrength() * 2 - 113);
	      else
	    	  this.activity.signalStrength = signalStrength.getGsmSignalStrength();
	    }
	    else
	    	this.activity.signalStrength = signalStrength.getCdmaDbm();
	  }
}
