/*
 * Exercises the shipping address list, the add and edit form with its three-level region picker,
 * and deletion, against addresses held by the test server store. Each test first logs in a fresh
 * buyer and keeps that buyer's address list from the store. It adds to that list to seed addresses
 * before a screen opens, and reads it afterwards to see what the app saved or removed. Each screen
 * is started with the intent the previous screen launched, which carries the add or edit mode and
 * the row being edited. Rows are built straight from the list adapter rather than read from
 * laid-out children.
 */
package com.draravia.yhup.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draravia.yhup.JobTest;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.server.Store;
import com.draravia.yhup.ui.my.AccountActivity;
import com.draravia.yhup.ui.my.AddORModifyAddressActivity;
import com.draravia.yhup.ui.my.AddressActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** D1 view, D2 add, edit, delete shipping addresses. */
public class AddressTest extends JobTest {
	/**
	 * The buyer's address records as returned by Store.listOf. Tests append to it to seed
	 * addresses and read it to check what the app saved or deleted.
	 */
	private List<JSONObject> saved;

	@Before
	public void logInBuyer() throws Exception {
		// The id of the account record that user returns selects which address list belongs to
		// this buyer.
		saved = Store.listOf(server.store.addresses, user("13800000001", "abc123").getString("id"));
		logIn("13800000001", "abc123");
	}

	@Test
	public void seeMyAddressesDefaultFirst() throws Exception {
		// The non-default address is seeded first, so the expected order shows that the screen
		// puts the default address on top rather than keeping insertion order.
		saved(false, "110105", "望京街1号", "李四", "13900000002");
		saved(true, "440106", "体育西路2号", "张三", "13900000001");
		AccountActivity account = start(AccountActivity.class);
		click(account, R.id.tv_address);
		AddressActivity screen = start(AddressActivity.class, shadowOf(account).getNextStartedActivity());
		runUntil(() -> rows(screen).getCount() == 2);
		View first = row(screen, 0);
		assertEquals("张三", text(first, R.id.tv_name));
		assertEquals("13900000001", text(first, R.id.tv_phone));
		// The address line joins province, city and district names, expanded from the stored area
		// id, and then the street.
		assertEquals("广东省广州市天河区体育西路2号", text(first, R.id.tv_address));
		assertTrue(((CheckBox) first.findViewById(R.id.cb_selection)).isChecked());
		assertEquals("北京市北京城区朝阳区望京街1号", text(row(screen, 1), R.id.tv_address));
		assertFalse(((CheckBox) row(screen, 1).findViewById(R.id.cb_selection)).isChecked());
	}

	@Test
	public void addAnAddressFromTheEmptyList() throws Exception {
		AddressActivity screen = start(AddressActivity.class);
		// With no saved addresses the empty-state panel is shown, and its button opens the add
		// form instead of reloading.
		runUntil(() -> screen.findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.nodata), text(screen, R.id.tv_tips));
		click(screen, R.id.btn_loadagain);
		AddORModifyAddressActivity form = start(AddORModifyAddressActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals(string(R.string.address_addaddress), text(form, R.id.tv_title));
		type(form, R.id.et_name, "张三");
		type(form, R.id.et_phone, "13900000001");
		type(form, R.id.et_address, "科技园1号");
		pick(form, R.id.rl_province, "广东省");
		pick(form, R.id.rl_city, "深圳市");
		pick(form, R.id.rl_area, "南山区");
		// Checking the box makes the new address the default, which is stored as isDis 1.
		click(form, R.id.cb_selection);
		click(form, R.id.tv_save);
		runUntil(form::isFinishing);
		runUntil(() -> rows(screen).getCount() == 1);
		assertEquals("广东省深圳市南山区科技园1号", text(row(screen, 0), R.id.tv_address));
		assertTrue(((CheckBox) row(screen, 0).findViewById(R.id.cb_selection)).isChecked());
		JSONObject a = saved.get(0);
		// The form saves the picked district's area id together with the name, the phone and the
		// default flag as one record.
		assertEquals("440305 张三 13900000001 1", a.get("areaId") + " " + a.get("putName") + " " + a.get("putMobile") + " " + a.get("isDis"));
	}

	@Test
	public void editAnAddressPickingAnotherCity() throws Exception {
		saved(true, "440106", "体育西路2号", "张三", "13900000001");
		AddressActivity screen = start(AddressActivity.class);
		runUntil(() -> rows(screen).getCount() == 1);
		row(screen, 0).findViewById(R.id.tv_edit).performClick();
		AddORModifyAddressActivity form = start(AddORModifyAddressActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals(string(R.string.address_modifyaddress), text(form, R.id.tv_title));
		assertEquals("张三 广州市 天河区", text(form, R.id.et_name) + " " + text(form, R.id.tv_city) + " " + text(form, R.id.tv_area));
		type(form, R.id.et_name, "王五");
		pick(form, R.id.rl_city, "深圳市");
		// Changing the city clears the chosen district, so the first save is refused with the
		// choose-region toast until a district is picked again.
		assertEquals("", text(form, R.id.tv_area));
		click(form, R.id.tv_save);
		assertEquals(string(R.string.address_choosepca), toast());
		pick(form, R.id.rl_area, "福田区");
		// The edited address was the default, so clicking the box unchecks it and the saved flag
		// becomes 0.
		click(form, R.id.cb_selection);
		click(form, R.id.tv_save);
		runUntil(form::isFinishing);
		// The list reloads after the form finishes. Waiting on the new name avoids reading the row
		// before the refreshed data has arrived.
		runUntil(() -> text(row(screen, 0), R.id.tv_name).equals("王五"));
		assertEquals("广东省深圳市福田区体育西路2号", text(row(screen, 0), R.id.tv_address));
		assertEquals("440304 0", saved.get(0).get("areaId") + " " + saved.get(0).get("isDis"));
	}

	@Test
	public void deleteAnAddressAfterConfirming() throws Exception {
		saved(true, "440106", "体育西路2号", "张三", "13900000001");
		AddressActivity screen = start(AddressActivity.class);
		runUntil(() -> rows(screen).getCount() == 1);
		row(screen, 0).findViewById(R.id.tv_delete).performClick();
		// Delete asks first in a confirmation dialog. Only its positive button removes the
		// address, which leaves the list empty and the empty panel showing.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.address_delete), text(confirm.getWindow().getDecorView(), R.id.txt_title));
		confirm.findViewById(R.id.btn_pos).performClick();
		runUntil(() -> screen.findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.nodata), text(screen, R.id.tv_tips));
		assertEquals(0, rows(screen).getCount());
		assertTrue(saved.isEmpty());
	}

	@Test
	public void aRefusedListOffersARetry() throws Exception {
		// With an expired key the list request is refused, and the screen shows the network error
		// text with its retry button.
		server.store.expireKey(App.getApplication().getAccesskey());
		AddressActivity screen = start(AddressActivity.class);
		runUntil(() -> screen.findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.networkerror) + " " + string(R.string.loadagain),
				text(screen, R.id.tv_tips) + " " + text(screen, R.id.btn_loadagain));
	}

	@Test
	public void aListItCannotReadOffersARetry() throws Exception {
		saved(true, "440106", "体育西路2号", "张三", "13900000001");
		// A record without the name field cannot be read by the screen, and it is also reported as
		// a network error.
		saved.get(0).remove("putName");
		AddressActivity screen = start(AddressActivity.class);
		runUntil(() -> screen.findViewById(R.id.nobg).isShown());
		assertEquals(string(R.string.networkerror), text(screen, R.id.tv_tips));
	}

	/** From the checkout, an edit and a delete each make it reload its default address. */
	@Test
	public void changesMadeFromTheCheckoutRefreshIt() throws Exception {
		saved(true, "440106", "体育西路2号", "张三", "13900000001");
		ShoppingCart item = new ShoppingCart();
		item.setId("1");
		item.setProductId("1");
		item.setProductName("纯棉圆领T恤");
		item.setImg("goods/1.png");
		item.setStands("白色#M");
		item.setPriceShow(59);
		item.setNumber(1);
		ArrayList<ShoppingCart> items = new ArrayList<>();
		items.add(item);
		BalanceCenterActivity checkout = start(BalanceCenterActivity.class,
				new Intent(App.getApplication(), BalanceCenterActivity.class).putExtra("shoppingcart", items));
		// The checkout loads the default address itself before the address screen is opened from
		// it.
		runUntil(() -> text(checkout, R.id.tv_name).equals("张三"));
		click(checkout, R.id.ll_address);
		AddressActivity screen = start(AddressActivity.class, shadowOf(checkout).getNextStartedActivity());
		runUntil(() -> rows(screen).getCount() == 1);
		row(screen, 0).findViewById(R.id.tv_edit).performClick();
		AddORModifyAddressActivity form = start(AddORModifyAddressActivity.class, shadowOf(screen).getNextStartedActivity());
		type(form, R.id.et_name, "王五");
		click(form, R.id.tv_save);
		// Saving from the address screen updates the checkout left underneath. After the delete,
		// the checkout switches to its no-address panel.
		runUntil(() -> text(checkout, R.id.tv_name).equals("王五"));
		row(screen, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		runUntil(() -> checkout.findViewById(R.id.ll_noaddress).isShown());
		assertTrue(saved.isEmpty());
	}

	/** The form's checks, in order, then a save the backend refuses. */
	@Test
	public void formChecksEachFieldAndKeepsItOnFailure() throws Exception {
		// Each save attempt reports only the first missing field, in the order name, phone,
		// street, then region.
		AddORModifyAddressActivity form = start(AddORModifyAddressActivity.class);
		click(form, R.id.tv_save);
		assertEquals(string(R.string.address_consigneetips), toast());
		type(form, R.id.et_name, "张三");
		click(form, R.id.tv_save);
		assertEquals(string(R.string.address_phonetips), toast());
		type(form, R.id.et_phone, "13900000001");
		click(form, R.id.tv_save);
		assertEquals(string(R.string.address_addresstips), toast());
		type(form, R.id.et_address, "科技园1号");
		click(form, R.id.tv_save);
		assertEquals(string(R.string.address_choosepca), toast());
		// The city and district rows will not open their picker until the level above has been
		// chosen; the toast names the missing level.
		click(form, R.id.rl_city);
		assertEquals(string(R.string.address_choosep), toast());
		click(form, R.id.rl_area);
		assertEquals(string(R.string.address_choosec), toast());
		pick(form, R.id.rl_province, "北京市");
		click(form, R.id.rl_area);
		assertEquals(string(R.string.address_choosec), toast());
		pick(form, R.id.rl_city, "北京郊县");
		pick(form, R.id.rl_area, "延庆区");
		// The key is expired just before saving, so the backend refuses the save: the form stays
		// open and nothing is stored.
		server.store.expireKey(App.getApplication().getAccesskey());
		click(form, R.id.tv_save);
		runUntil(() -> string(R.string.failure).equals(toast()));
		assertFalse(form.isFinishing());
		assertTrue(saved.isEmpty());
	}

	/**
	 * Appends one address record to the buyer's list, with a fresh id from the store and the
	 * default flag as the string "1" or "0".
	 */
	private void saved(boolean isDefault, String areaId, String street, String name, String phone) throws Exception {
		JSONObject a = new JSONObject();
		a.put("id", server.store.newId());
		a.put("areaId", areaId);
		a.put("address", street);
		a.put("putName", name);
		a.put("putMobile", phone);
		a.put("isDis", isDefault ? "1" : "0");
		saved.add(a);
	}

	private static ListView rows(Activity screen) {
		return (ListView) screen.findViewById(R.id.lv_content);
	}

	/**
	 * Builds position i's view directly from the adapter, so a row can be read even when the
	 * ListView has not laid it out.
	 */
	private static View row(Activity screen, int i) {
		ListView rows = rows(screen);
		return rows.getAdapter().getView(i, null, rows);
	}

	/** Opens the region picker of that row and taps the named region once the list has come. */
	private void pick(Activity form, int rowId, String name) {
		click(form, rowId);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView regions = (ListView) picker.findViewById(R.id.lv_address);
		// The region list can still be empty when the picker opens, so the search waits until the
		// adapter has rows.
		runUntil(() -> regions.getAdapter().getCount() > 0);
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			if (text(regions.getAdapter().getView(i, null, regions), R.id.tv_name).equals(name)) {
				// A matching row is clicked through the ListView. The assertion that the picker
				// has closed confirms the pick was taken.
				regions.performItemClick(null, i, 0);
			}
		}
		assertFalse(picker.isShowing());
	}
}
