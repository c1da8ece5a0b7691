/*
 * Shows and edits the logged-in user's profile on the account center. Fields are seeded straight
 * into the backend user record and read back from the screen's text views. Edits go through a
 * separate editor screen whose result is handed back by hand, a one-line dialog, or a picker
 * dialog. Each is checked in the record and again on a freshly started center. Refused entries
 * must leave the record's whole JSON text unchanged.
 */
package com.draravia.yhup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.AccountCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** A6: view my profile; A7: edit each of its fields. */
public class ProfileTest extends AccountJob {

	private AccountCenterActivity profile() {
		AccountCenterActivity center = start(AccountCenterActivity.class);
		// The account row's text becoming non-empty is taken as the sign that the profile has been
		// shown.
		runUntil(() -> !text(center, R.id.tv_account).isEmpty());
		return center;
	}

	/** Opens the row's editing screen, edits there and hands its result back. */
	private void editOnScreen(AccountCenterActivity center, int row, Consumer<Activity> edit) throws Exception {
		click(center, row);
		// The request is taken before next so that its intent can carry the editor's result back.
		IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		Activity editor = next(center);
		edit.accept(editor);
		runUntil(editor::isFinishing);
		// The editor's result code and intent reach the center only through receiveResult, under
		// the original request intent.
		shadowOf(center).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Types into the row's one-line dialog and confirms. */
	private Dialog editInDialog(AccountCenterActivity center, int row, String value) {
		click(center, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText(value);
		// The dialog is returned so that a caller can check a refused value leaves it showing.
		dialog.findViewById(R.id.btn_neg).performClick();
		return dialog;
	}

	@Test
	public void viewMyProfileFromTheAccountMenu() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		user.put("nickname", "小红").put("userName", "李红").put("sex", "2").put("email", "hong@example.com")
				.put("address", "杭州").put("userTelephone", "13900139000").put("birthday", "1990-05-06")
				.put("monthWage", "3").put("isMarry", "1");
		logIn("13800138000", "abc123");
		AccountActivity account = start(AccountActivity.class);
		click(account, R.id.tv_account);
		AccountCenterActivity center = next(account);
		runUntil(() -> !text(center, R.id.tv_account).isEmpty());
		// Stored codes are shown as text: sex "2" as 女, monthWage "3" as accountcenter_l3, and
		// isMarry "1" as married.
		String[] shown = { "138****8000", "小红", "李红", "女", "hong@example.com", "杭州", "13900139000", "1990-05-06",
				string(R.string.accountcenter_l3), string(R.string.accountcenter_married) };
		int[] views = { R.id.tv_account, R.id.tv_nickname, R.id.tv_realname, R.id.tv_sex, R.id.tv_mail, R.id.tv_place,
				R.id.tv_phone, R.id.tv_birth, R.id.tv_month, R.id.tv_marital };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], text(center, views[i]));
		}
	}

	@Test
	public void aNewAccountShowsItsFieldsUnfilled() throws Exception {
		user("13700137000", "abc123");
		logIn("13700137000", "abc123");
		AccountCenterActivity center = profile();
		// A fresh account's nickname is 用户 followed by the last four digits of the number, 7000
		// for 13700137000; unset choices show the question text.
		assertEquals("用户7000", text(center, R.id.tv_nickname));
		for (int view : new int[] { R.id.tv_sex, R.id.tv_month, R.id.tv_marital }) {
			assertEquals(string(R.string.accountcenter_q), text(center, view));
		}
		assertEquals("", text(center, R.id.tv_mail));
	}

	@Test
	public void editEachField() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		AccountCenterActivity center = profile();

		editOnScreen(center, R.id.rl_nickname, name -> {
			type(name, R.id.et_name, "阿明");
			click(name, R.id.btn_sure);
		});
		editOnScreen(center, R.id.rl_realname, name -> {
			type(name, R.id.et_name, "王明");
			click(name, R.id.btn_sure);
		});
		editOnScreen(center, R.id.rl_sex, sex -> {
			click(sex, R.id.tv_man);
			click(sex, R.id.btn_sure);
		});
		editInDialog(center, R.id.rl_mail, "ming@example.com");
		// Dialog edits land in the backend record, so the test waits on the record rather than on
		// the screen.
		runUntil(() -> "ming@example.com".equals(user.optString("email")));
		editInDialog(center, R.id.rl_place, "上海");
		runUntil(() -> "上海".equals(user.optString("address")));
		editInDialog(center, R.id.rl_phone, "13600136000");
		runUntil(() -> "13600136000".equals(user.optString("userTelephone")));

		click(center, R.id.rl_birth);
		runUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the birthday is stored as
		// 1991-03-07.
		picker.updateDate(1991, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> "1991-03-07".equals(user.optString("birthday")));

		click(center, R.id.rl_month);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv4).performClick();
		runUntil(() -> "4".equals(user.optString("monthWage")));
		click(center, R.id.rl_marital);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
		runUntil(() -> "2".equals(user.optString("isMarry")));
		// Checked again after the marital edit, to show that edit left the wage at "4".
		assertEquals("4", user.getString("monthWage"));

		String[] shown = { "阿明", "王明", "男", "ming@example.com", "上海", "13600136000", "1991-03-07",
				string(R.string.accountcenter_l4), string(R.string.accountcenter_unmarried) };
		int[] views = { R.id.tv_nickname, R.id.tv_realname, R.id.tv_sex, R.id.tv_mail, R.id.tv_place, R.id.tv_phone,
				R.id.tv_birth, R.id.tv_month, R.id.tv_marital };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], text(center, views[i]));
		}
		assertEquals("阿明", user.getString("nickname"));
		assertEquals("王明", user.getString("userName"));
		// The man option stores sex as "1", shown as 男.
		assertEquals("1", user.getString("sex"));
		assertEquals("ming@example.com", App.getApplication().getSharedPreferences().getString("email", null));

		// A second center shows the profile anew and must match, so the values come back from the
		// backend and not only from the first screen.
		AccountCenterActivity again = profile();
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], text(again, views[i]));
		}
	}

	@Test
	public void wrongEntriesAreRefusedAndNothingIsSent() throws Exception {
		JSONObject user = user("13800138000", "abc123");
		logIn("13800138000", "abc123");
		AccountCenterActivity center = profile();
		String before = user.toString();

		// Each dialog value below fails its own check: no at sign, an empty place, a ten-digit
		// phone.
		Dialog mail = editInDialog(center, R.id.rl_mail, "ming.example.com");
		assertEquals(string(R.string.accountcenter_inputemail), toast());
		assertTrue(mail.isShowing());
		editInDialog(center, R.id.rl_place, "");
		assertEquals(string(R.string.accountcenter_inputaddress), toast());
		editInDialog(center, R.id.rl_phone, "1360013600");
		assertEquals(string(R.string.accountcenter_inputphone), toast());

		click(center, R.id.rl_nickname);
		Activity name = next(center);
		type(name, R.id.et_name, "");
		click(name, R.id.btn_sure);
		// After settling, the editor is still open and the record matches the snapshot.
		settle();
		assertFalse(name.isFinishing());
		assertEquals(before, user.toString());

		// Once the key is expired, even a valid name is turned down with the failure message, and
		// the editor stays open.
		server.store.expireKey(App.getApplication().getAccesskey());
		type(name, R.id.et_name, "阿明");
		click(name, R.id.btn_sure);
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertFalse(name.isFinishing());
		assertEquals(before, user.toString());
	}
}
