/*
 * Drives SplashScreen through its lifecycle. It checks that the first content view has the splash
 * background, and that the "Loading..." progress dialog is only hidden on pause and is dismissed
 * on stop.
 */
package com.peldelin.u14439p24206;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void loadingDialogHidesOnPauseAndIsDismissedOnStop() {
		// setup runs create, start and resume, so the dialog is already showing here.
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertEquals(R.drawable.splash_screen, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading...", shadowOf(dialog).getMessage().toString());

		// Pause must only hide the dialog; dismissing it is left to stop.
		controller.pause();
		assertFalse(dialog.isShowing());
		assertFalse(shadowOf(dialog).hasBeenDismissed());
		controller.stop();
		assertTrue(shadowOf(dialog).hasBeenDismissed());
	}
}
