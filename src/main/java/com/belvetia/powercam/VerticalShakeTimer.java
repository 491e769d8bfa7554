/*
 * Counts down after a vertical shake and, on each tick, tests whether the vertical and horizontal
 * timestamps held by the shared MyService lie within SHAKE_WINDOW of each other. The check runs
 * only while verticalShakeDetected is set; a match clears both timestamps and opens the app chosen
 * in cameraapp_pref, or brings it forward if it already runs, while a wider gap just clears both.
 * When the countdown ends only verticalShakeTime is reset, so a vertical shake can be paired only
 * during its own timer.
 */
package com.belvetia.powercam;

import android.os.CountDownTimer;

class VerticalShakeTimer extends CountDownTimer {
	final MyService service;

	VerticalShakeTimer(MyService service, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.service = service;
	}

	@Override
	public void onFinish() {
		// The horizontal timestamp is not touched; the horizontal timer resets it when that timer
		// finishes.
		service.verticalShakeTime = 0L;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Zero in either timestamp means no usable shake on that side, so nothing is compared
		// until both are recorded.
		if (service.verticalShakeDetected && service.verticalShakeTime != 0
				&& service.horizontalShakeTime != 0) {
			service.shakeInterval = service.timeBetween(
					service.verticalShakeTime, service.horizontalShakeTime);
			// both shakes happened within one second
			if (service.shakeInterval <= MyService.SHAKE_WINDOW) {
				service.doubleShake = true;
				if (service.doubleShake == true) {
					// Resetting before the launch keeps later ticks of this timer, or of the
					// horizontal one, from matching the same pair again.
					service.verticalShakeTime = 0L;
					service.horizontalShakeTime = 0L;
					service.doubleShake = false;
					service.appRunning = MyService.isAppRunning(service.context,
							service.prefs.getString(
									"cameraapp_pref",
									"com.android.camera"));
					if (service.appRunning == false) {
						// Every enabled sensor option whose static active flag on MyService is
						// true triggers its own launchApp call; with useaccelH_pref and
						// useproximity_pref on and both flags true, launchApp is called twice.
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
						// When no sensor option is enabled, the chosen app is launched with no
						// flag check at all.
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
					}
					else {
						// A running app is only brought to the front by bringAppToFront, not
						// launched again.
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
