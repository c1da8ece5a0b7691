/*
 * Checks MainActivity's five bottom tabs and the exit dialog that the back key opens on
 * MainActivity and on UShopActivity. After every switch, assertTab lets the screen settle, counts
 * the framework fragments that are not hidden, and compares each label's colour. The back helper
 * presses the key and returns the exit dialog after checking its title. The two buttons of that
 * dialog are then tested: one keeps the app, the other finishes the open screens and kills the
 * process, which Robolectric's ShadowProcess records.
 */
package com.draravia.yhup.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.fragment.ClassifyFragment;
import com.draravia.yhup.fragment.MyFragment;
import com.draravia.yhup.fragment.NewFragment;
import com.draravia.yhup.fragment.ShopFragment;
import com.draravia.yhup.fragment.ShoppingcartFragment;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.shopping.SearchActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** S2 the five bottom tabs, S5 leaving the app from the back key's dialog. */
public class TabsTest extends JobTest {
	/**
	 * The label of each tab in bar order. assertTab checks all five, so a second highlighted label
	 * also fails the test.
	 */
	private static final int[] LABELS = { R.id.tv_shop, R.id.tv_classify, R.id.tv_new, R.id.tv_shoppingcart, R.id.tv_my };

	/** The fragments the screen shows now. */
	private static List<Fragment> shown(Activity main) {
		List<Fragment> shown = new ArrayList<>();
		// The activity's fragment manager also returns hidden fragments; filtering on isHidden
		// leaves only the ones on screen.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				shown.add(f);
			}
		}
		return shown;
	}

	/** The tab's fragment alone is shown and its label alone is pink. */
	private void assertTab(Activity main, int label, Class<? extends Fragment> kind) {
		// settle() comes first so that the switch started by the last click has taken effect
		// before anything is counted.
		settle();
		List<Fragment> shown = shown(main);
		assertEquals(1, shown.size());
		assertEquals(kind, shown.get(0).getClass());
		for (int id : LABELS) {
			int colour = ((TextView) main.findViewById(id)).getCurrentTextColor();
			// The chosen tab must be pink and every other tab gray3.
			assertEquals(main.getResources().getColor(id == label ? R.color.pink : R.color.gray3), colour);
		}
	}

	private static void touch(View view, int action) {
		// Sends one touch event at point (1,1), using the current uptime as both the down time and
		// the event time.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void switchBetweenTheTabs() {
		MainActivity main = start(MainActivity.class);
		assertTab(main, R.id.tv_shop, ShopFragment.class);
		// The shop fragment is kept so that a later check can confirm the same instance is shown
		// again.
		Fragment shop = shown(main).get(0);
		click(main, R.id.ll_classify);
		assertTab(main, R.id.tv_classify, ClassifyFragment.class);
		click(main, R.id.ll_new);
		assertTab(main, R.id.tv_new, NewFragment.class);
		// the cart tab answers touches, not clicks: it is chosen when the finger lifts
		View cart = main.findViewById(R.id.ll_shoppingcart);
		touch(cart, MotionEvent.ACTION_DOWN);
		touch(cart, MotionEvent.ACTION_UP);
		assertTab(main, R.id.tv_shoppingcart, ShoppingcartFragment.class);
		click(main, R.id.ll_my);
		assertTab(main, R.id.tv_my, MyFragment.class);
		// With nobody logged in, the my tab shows the login title.
		assertEquals(string(R.string.login_title), ((TextView) main.findViewById(R.id.tv_nologin)).getText().toString());
		// back to the shop: the same fragment, shown again, and it still works
		click(main, R.id.ll_shop);
		assertTab(main, R.id.tv_shop, ShopFragment.class);
		assertSame(shop, shown(main).get(0));
		// Each tab has one fragment, created once and kept hidden while another tab is shown.
		assertEquals(5, main.getFragmentManager().getFragments().size());
		click(main, R.id.tv_search);
		// The reused shop fragment still handles the search tap.
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Re-created (as after a rotation), the screen keeps one copy of each tab it had. */
	@Test
	public void aRecreatedScreenShowsOneTabAtATime() {
		// setup() takes the activity through create, start and resume. Opening classify afterwards
		// leaves two fragments to be restored.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.ll_classify);
		settle();
		// recreate() rebuilds the activity from its saved state. The screen opens on the shop tab
		// again, with the restored fragments in place.
		MainActivity main = controller.recreate().get();
		assertTab(main, R.id.tv_shop, ShopFragment.class);
		click(main, R.id.ll_classify);
		assertTab(main, R.id.tv_classify, ClassifyFragment.class);
		// The classify fragment restored from saved state is reused, so there are still only two
		// fragments and no duplicate.
		assertEquals(2, main.getFragmentManager().getFragments().size());
	}

	/** Presses the back key; the dialog it opens. */
	private Dialog back(Activity screen) {
		// A key down and a key up are both sent, as a real press would send them.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.exit), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		return dialog;
	}

	@Test
	public void leaveFromTheBackKeysDialog() {
		MainActivity main = start(MainActivity.class);
		// A second screen is opened on top, so the test can show that leaving finishes every open
		// activity and not only main.
		SearchActivity search = start(SearchActivity.class);
		Dialog dialog = back(main);
		// btn_neg only closes the dialog. Nothing finishes and the process is not killed.
		dialog.findViewById(R.id.btn_neg).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// A fresh back press opens the dialog again; btn_pos leaves the app.
		back(main).findViewById(R.id.btn_pos).performClick();
		assertTrue(main.isFinishing());
		assertTrue(search.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void leaveTheShopFromItsBackKey() {
		// The shop screen has its own exit dialog, with the same title and the same two buttons.
		UShopActivity shop = start(UShopActivity.class);
		settle();
		Dialog dialog = back(shop);
		dialog.findViewById(R.id.btn_neg).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(shop.isFinishing());

		back(shop).findViewById(R.id.btn_pos).performClick();
		assertTrue(shop.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
