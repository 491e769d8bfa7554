/*
 * Counts down after a horizontal shake and, on each tick, checks whether a vertical and a
 * horizontal shake are both recorded on the shared MyService close enough together to count as one
 * gesture. All state lives on that service: the two shake timestamps (zero means none recorded),
 * the detection flag and the computed interval. A matching pair clears both timestamps, then opens
 * the app named in cameraapp_pref or raises it if it already runs. When the countdown ends only
 * the horizontal timestamp is reset, so a horizontal shake can be paired only while its own timer
 * runs.
 */
package com.belvetia.powercam;

import android.os.CountDownTimer;

class HorizontalShakeTimer extends CountDownTimer {
	final MyService service;

	HorizontalShakeTimer(MyService service, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.service = service;
	}

	@Override
	public void onFinish() {
		// The vertical timestamp is left alone here; the vertical timer's own onFinish resets it.
		service.horizontalShakeTime = 0L;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// A zero timestamp marks a shake that never happened or was already used, so the interval
		// is worked out only when both sides are nonzero.
		if (service.horizontalShakeDetected && service.verticalShakeTime != 0
				&& service.horizontalShakeTime != 0) {
			service.shakeInterval = service.timeBetween(
					service.verticalShakeTime, service.horizontalShakeTime);
			// both shakes happened within one second
			if (service.shakeInterval <= MyService.SHAKE_WINDOW) {
				service.doubleShake = true;
				if (service.doubleShake == true) {
					// Both timestamps are cleared before launching so the next tick of either
					// timer cannot match the same pair a second time.
					service.verticalShakeTime = 0L;
					service.horizontalShakeTime = 0L;
					service.doubleShake = false;
					service.appRunning = MyService.isAppRunning(service.context,
							service.prefs.getString(
									"cameraapp_pref",
									"com.android.camera"));
					if (service.appRunning == false) {
						// Each enabled sensor option whose static active flag on MyService is true
						// makes its own launchApp call; with only useaccelV_pref on and
						// accelVActive true, exactly one call is made.
						if (service.prefs.getBoolean("useaccelH_pref", false)
								&& MyService.accelHActive == true) {
							service.launchApp(
									service.prefs.getString("cameraapp_pref",
											"com.android.camera"),
									service.context);
						}
						if (service.prefs.getBoolean("useaccelV_pref", false)
								&& MyService.accelVActive == true) {
							service.launchApp(
									service.prefs.getString("cameraapp_pref",
											"com.android.camera"),
									service.context);
						}
						if (service.prefs.getBoolean("useproximity_pref", false)
								&& MyService.proximityActive == true) {
							service.launchApp(
									service.prefs.getString("cameraapp_pref",
											"com.android.camera"),
									service.context);
						}
						// With none of the three sensor options enabled, the app is launched
						// without checking any active flag.
						if (service.prefs.getBoolean("useaccelH_pref", false) == false
								&& service.prefs
										.getBoolean("useaccelV_pref", false) == false
								&& service.prefs.getBoolean("useproximity_pref",
										false) == false) {
							service.launchApp(
									service.prefs.getString("cameraapp_pref",
											"com.android.camera"),
									service.context);
						}
					} else {
						// An app that is already running is raised instead of being started again.
						service.bringAppToFront(
								service.prefs.getString("cameraapp_pref",
										"com.android.camera"),
								service.context);
					}
				}
			} else {
				// the two shakes are too far apart, so discard them
				service.verticalShakeTime = 0L;
				service.horizontalShakeTime = 0L;
			}
		}
	}
}
