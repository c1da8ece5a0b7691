/*
 * Drives the shop's promotion screen: reaching it through the settings, loading the shop name and
 * QR image, sharing to the social platforms, and renaming the shop. Each test first makes a
 * merchant with merchant(), then checks what the screen shows, the share ShareAction last
 * recorded, the toasts, and the shop record on the backend. Sharing depends on the platform's
 * client package being present in the shadow package manager, which install adds; without it the
 * screen only toasts. The name and the QR image load separately, so one can fail while the other
 * still shows.
 */
package com.draravia.yhup.ushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.server.ShopRoutes;
import com.draravia.yhup.ui.ushop.PromoteActivity;
import com.draravia.yhup.ui.ushop.SettingActivity;
import com.draravia.yhup.ui.ushop.UShopActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

/** U7 promote the shop (its QR code, sharing it), U8 rename the shop. */
public class PromoteTest extends MerchantTest {

	/** From the shop home through the settings to the promotion screen, its QR code and name loaded. */
	private PromoteActivity promote() throws Exception {
		// The shop home is started from the next intent the application recorded as started.
		UShopActivity home = start(UShopActivity.class, shadowOf(App.getApplication()).getNextStartedActivity());
		click(home, R.id.iv_setting);
		SettingActivity setting = (SettingActivity) next(home);
		click(setting, R.id.tv_setting_promote);
		PromoteActivity promote = (PromoteActivity) next(setting);
		// The name and the QR image arrive separately, so the wait covers both before any test
		// reads either.
		runUntil(() -> text(promote, R.id.tv_name).length() > 0 && ((ImageView) promote.findViewById(R.id.iv_qrcode)).getDrawable() != null);
		return promote;
	}

	private static Uri qrcode(PromoteActivity promote) {
		return ((SimpleDraweeView) promote.findViewById(R.id.iv_qrcode)).getImageUri();
	}

	private static void install(String packageName) {
		PackageInfo client = new PackageInfo();
		client.packageName = packageName;
		shadowOf(App.getApplication().getPackageManager()).installPackage(client);
	}

	@Test
	public void promoteShowsTheQrCodeAndSharesItToWeChat() throws Exception {
		ShopRoutes.Shop shop = merchant();
		PromoteActivity promote = promote();
		assertEquals("小优的店", text(promote, R.id.tv_name));
		// The QR address is the server base plus the shop id, for example
		// ushop/pic/qrcode/<id>.png under COMMONURLYHUP.SERVER.
		String qrcode = COMMONURLYHUP.SERVER + "ushop/pic/qrcode/" + shop.id + ".png";
		assertEquals(qrcode, qrcode(promote).toString());
		// Without this package the WeChat button only toasts, as shareNeedsTheClientInstalled
		// shows.
		install("com.tencent.mm");
		click(promote, R.id.iv_wechat);
		ShareAction share = ShareAction.getLastShare();
		assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
		// the picture the backend serves at the QR address, not the bundled default
		Bitmap served = BitmapFactory.decodeStream(new URL(qrcode).openStream());
		Bitmap shared = share.getMedia().getBitmap();
		// Only width and height are compared, so the bundled image is told apart only when its
		// size differs from the served one.
		assertEquals(served.getWidth() + "x" + served.getHeight(), shared.getWidth() + "x" + shared.getHeight());
		assertEquals("分享成功", toast());
		click(promote, R.id.iv_friend);
		share = ShareAction.getLastShare();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getPlatform());
		// The moments share carries the QR address as its link, unlike the Weibo share below,
		// which has an empty link.
		assertEquals(qrcode, share.getTargetUrl());
	}

	@Test
	public void shareNeedsTheClientInstalled() throws Exception {
		merchant();
		// Built through the controller rather than promote(), so the test can drive the lifecycle
		// to destroy at the end.
		ActivityController<PromoteActivity> screen = Robolectric.buildActivity(PromoteActivity.class).setup();
		PromoteActivity promote = screen.get();
		runUntil(() -> text(promote, R.id.tv_name).length() > 0);
		ShareAction before = ShareAction.getLastShare();
		int[] buttons = { R.id.iv_qq, R.id.iv_wechat, R.id.iv_friend, R.id.iv_sina };
		// Matched by index with buttons; both WeChat buttons expect the same message.
		int[] messages = { R.string.noqq, R.string.nowechat, R.string.nowechat, R.string.noweibo };
		for (int i = 0; i < buttons.length; i++) {
			click(promote, buttons[i]);
			assertEquals(string(messages[i]), toast());
		}
		// The same object as before the clicks means none of the four clicks made a share.
		assertSame(before, ShareAction.getLastShare());
		install("com.tencent.mobileqq");
		click(promote, R.id.iv_qq);
		assertEquals(SHARE_MEDIA.QQ, ShareAction.getLastShare().getPlatform());
		assertTrue(ShareAction.getLastShare().getText().startsWith("我在衣合优品商城做消费商"));
		// 微博：二维码存为文件分享，不带网址；离开页面时删掉文件
		install("com.sina.weibo");
		click(promote, R.id.iv_sina);
		ShareAction weibo = ShareAction.getLastShare();
		assertEquals(SHARE_MEDIA.SINA, weibo.getPlatform());
		assertEquals("", weibo.getTargetUrl());
		File image = weibo.getMedia().getFile();
		assertTrue(image.isFile());
		// The controller drives the lifecycle in order, pause, stop and then destroy, before the
		// file is checked.
		screen.pause().stop().destroy();
		assertFalse(image.exists());
	}

	@Test
	public void failuresToLoadTheNameOrTheQrCode() throws Exception {
		ShopRoutes.Shop shop = merchant();
		// U 店 key 过期：取不到店名；二维码不凭 key，照样显示
		server.store.expireKey(App.getApplication().getuShopaccesskey());
		// Opened directly with the expired U-shop key, so the name request is the one that is
		// refused.
		PromoteActivity promote = start(PromoteActivity.class);
		runUntil(() -> string(R.string.uuserdata_failed).equals(toast()));
		assertEquals("", text(promote, R.id.tv_name));
		runUntil(() -> qrcode(promote) != null);
		// 没有这个 U 店：店名之外，二维码也取不到，各有一个提示
		server.shop.shops.remove(shop);
		// Without the reset, the failure toast from the first screen would count toward the two
		// awaited below.
		ShadowToast.reset();
		PromoteActivity gone = start(PromoteActivity.class);
		// One toast for the name and one for the QR code, since both loads now fail.
		runUntil(() -> ShadowToast.shownToastCount() == 2);
		assertNull(((SimpleDraweeView) gone.findViewById(R.id.iv_qrcode)).getImageUri());
	}

	@Test
	public void renameTheShop() throws Exception {
		ShopRoutes.Shop shop = merchant();
		PromoteActivity promote = promote();
		click(promote, R.id.rl_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请输入U店名称", text(dialog.getWindow().getDecorView(), R.id.txt_title));
		EditText name = (EditText) dialog.findViewById(R.id.et_content);
		assertEquals("小优的店", name.getText().toString());
		// btn_neg acts as the confirm button: with an empty name it toasts the prompt and keeps
		// the dialog open.
		name.setText("");
		dialog.findViewById(R.id.btn_neg).performClick();
		assertEquals("请输入U店名称", toast());
		assertTrue(dialog.isShowing());
		name.setText("优品小铺");
		dialog.findViewById(R.id.btn_neg).performClick();
		assertFalse(dialog.isShowing());
		// The screen shows the new name at once, while the backend record is only waited for on
		// the next line.
		assertEquals("优品小铺", text(promote, R.id.tv_name));
		runUntil(() -> "优品小铺".equals(shop.busiName));
		// A fresh screen reads the name from the backend, which proves the rename was stored and
		// not just shown.
		PromoteActivity again = start(PromoteActivity.class);
		runUntil(() -> text(again, R.id.tv_name).equals("优品小铺"));
	}

	@Test
	public void renameRefusedShowsAFailure() throws Exception {
		ShopRoutes.Shop shop = merchant();
		PromoteActivity promote = promote();
		// The key is expired before the dialog opens, so the rename request is the one the backend
		// refuses.
		server.store.expireKey(App.getApplication().getuShopaccesskey());
		click(promote, R.id.rl_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText("优品小铺");
		dialog.findViewById(R.id.btn_neg).performClick();
		runUntil(() -> string(R.string.failure).equals(toast()));
		// A refused rename leaves the backend name unchanged.
		assertEquals("小优的店", shop.busiName);
	}
}
