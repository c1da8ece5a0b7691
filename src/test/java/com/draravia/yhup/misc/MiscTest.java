/*
 * Checks the About screen, the empty-state panel and the customer service screen. The update check
 * is steered through two static hooks on UmengUpdateAgent, statusForTests and updateForTests,
 * which noUpdate puts back after every test so that one test's answer does not reach the next. A
 * status of 2 or 3 gives a toast taken from the messages table, while status 0 with a response
 * opens the update dialog instead.
 */
package com.draravia.yhup.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.AboutActivity;
import com.draravia.yhup.ui.my.ServerActivity;
import com.draravia.yhup.widget.NoBackGround;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** M1 About and the update check, M2 calling customer service. */
public class MiscTest extends JobTest {

	@After
	public void noUpdate() {
		UmengUpdateAgent.statusForTests = 1;
		UmengUpdateAgent.updateForTests = null;
	}

	@Test
	public void aboutShowsTheVersionAndFindsNoUpdate() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_my);
		settle();
		click(main, R.id.tv_about);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = start(AboutActivity.class, next);
		// The version text is read from the window's decor view.
		assertEquals("当前版本：1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
		click(about, R.id.tv_check);
		runUntil(() -> string(R.string.about_noupdate).equals(toast()));
	}

	@Test
	public void updateCheckAnswers() {
		AboutActivity about = start(AboutActivity.class);
		// Indexed by status: 2 gives the no-wifi toast and 3 the timeout toast; indexes 0 and 1
		// are never read by the loop.
		int[] messages = { 0, 0, R.string.about_nowifi, R.string.about_timeout };
		for (int status = 2; status <= 3; status++) {
			UmengUpdateAgent.statusForTests = status;
			click(about, R.id.tv_check);
			settle();
			assertEquals(string(messages[status]), toast());
		}
		// an update: About shows the update dialog itself, as auto-popup is off
		ShadowToast.reset();
		UmengUpdateAgent.statusForTests = 0;
		// Status 0 with a response carrying version 1.1 and its log makes the check open the
		// update dialog.
		UmengUpdateAgent.updateForTests = new UpdateResponse();
		UmengUpdateAgent.updateForTests.version = "1.1";
		UmengUpdateAgent.updateForTests.updateLog = "修复问题";
		click(about, R.id.tv_check);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
		// The loop's toasts were reset before this check, so null here means the update dialog
		// came with no toast of its own.
		assertNull(toast());
	}

	/** The empty-state panel without its button needs no button text. */
	@Test
	public void anEmptyStateWithoutAButton() {
		NoBackGround panel = new NoBackGround(start(AboutActivity.class));
		// false and 0 ask for no button and no button text resource; the tip still shows and the
		// reload button stays hidden.
		panel.setBgContent(R.drawable.ic_nodata, R.string.nodata, false, 0);
		assertEquals(string(R.string.nodata), text(panel, R.id.tv_tips));
		assertFalse(panel.findViewById(R.id.btn_loadagain).isShown());
	}

	@Test
	public void callCustomerService() throws Exception {
		// The local name server hides the inherited server within this method.
		ServerActivity server = start(ServerActivity.class);
		assertEquals(string(R.string.server_title), text(server.findViewById(R.id.title), R.id.tv_title));
		// "cancel" places no call
		click(server, R.id.tv_phone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.server_iscall), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(string(R.string.server_time), ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		// In this dialog btn_pos is the cancel button: it closes the dialog and starts nothing.
		dialog.findViewById(R.id.btn_pos).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(server).getNextStartedActivity());
		// "call" dials the service number
		click(server, R.id.iv_phone);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.server_call), ((TextView) dialog.findViewById(R.id.btn_neg)).getText().toString());
		// btn_neg carries the call text and, clicked, starts an ACTION_CALL intent for the service
		// number.
		dialog.findViewById(R.id.btn_neg).performClick();
		Intent call = shadowOf(server).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008008800", call.getDataString());
	}
}
