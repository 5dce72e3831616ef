package org.evdevel.xzxy.desktop;

import com.evdevel.gdx.core.interfaces.PlatformListener;

/**
 * Stand-in for the carrier's SMS billing, which only the phone has: it logs the billing index
 * and answers unpaid, so the callback never runs.
 */
public class SmsBillingStandIn implements PlatformListener {

	@Override
	public void doBilling(String billingIndex, BillingCallback callback) {
		System.out.println("billing " + billingIndex + ": unpaid (no SMS billing on the desktop)");
	}
}
