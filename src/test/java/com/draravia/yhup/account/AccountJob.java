package com.draravia.yhup.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draravia.yhup.JobTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The account jobs' steps: follow the screen a screen opens. */
abstract class AccountJob extends JobTest {

	/** The class of the screen the given screen opened next (null when it opened none); takes it off the list. */
	protected String opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> nextController(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
