/*
 * Covers the five items of the floating ray menu shown after login, and how the menu follows the
 * activity lifecycle. Each item is clicked through the click helper, which finds the item inside
 * MenuHelper's menu and then settles. The items offer a dial-or-copy dialog, open a web dialog,
 * run an update check that shows the new-version badge, start a browser activity, and show binding
 * info that depends on ZenUserInfo. Pausing hides the menu, resuming shows it, destroying detaches
 * it, and showFloatingView on a fresh activity attaches the helper's menu again.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lannoria.GameHost;
import com.lannoria.GameShadow;
import com.lannoria.platform.common.dialog.ZenWebDialog;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.sdk.menu.RayMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class FloatingMenuTest {

	@After
	public void tearDown() {
		GameHost.stop();
	}

	/**
	 * Clicks the menu child at the given index; indexes follow the order of children in the
	 * ray_menu container, so reordering those children changes what every call clicks.
	 */
	private void click(int item) throws Exception {
		ViewGroup items = (ViewGroup) MenuHelper.getInstance().rayMenu.findViewById(R.id.ray_menu);
		items.getChildAt(item).performClick();
		GameHost.settle(200);
	}

	@Test
	public void fiveItemsAndTheMenusLife() throws Exception {
		GameHost host = GameHost.start(true);
		// Offering 1.1.0 lets the update item find a newer version and show the badge checked
		// later.
		GameHost.server.newestVersion = "1.1.0";
		GameHost.loginAs("alice01", "pass01");
		RayMenu menu = MenuHelper.getInstance().rayMenu;
		assertEquals(5, ((ViewGroup) menu.findViewById(R.id.ray_menu)).getChildCount());
		assertTrue(menu.isAttachedToWindow());

		click(0);
		// In the contact dialog, button1 starts a dial intent; button2, tried next, copies a
		// number to the clipboard and toasts.
		GameHost.dialog().findViewById(R.id.button1).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());
		click(0);
		GameHost.dialog().findViewById(R.id.button2).performClick();
		GameHost.settle(100);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("800012345", clipboard.getText().toString());
		assertEquals("QQ号已复制", ShadowToast.getTextOfLatestToast());

		click(1);
		assertTrue(GameHost.dialog() instanceof ZenWebDialog);
		assertEquals("http://127.0.0.1:18080/bbs", shadowOf(GameHost.webView()).getLastLoadedUrl());
		GameHost.dialog().dismiss();

		click(2);
		// The non-web condition excludes the forum web dialog dismissed just before, so the wait
		// ends only when the update item's own dialog shows.
		assertTrue(GameHost.waitFor(() -> GameHost.dialog().isShowing() && !(GameHost.dialog() instanceof ZenWebDialog)));
		assertTrue(GameHost.waitFor(() -> menu.findViewById(R.id.iv_new_update).getVisibility() == View.VISIBLE));
		GameHost.dialog().dismiss();

		click(3);
		assertEquals("http://127.0.0.1:18080/game", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		click(4);
		assertEquals("绑定手机后可用手机号登录和找回密码", GameHost.dialogText(com.lannoria.platform.R.id.message));
		// Setting these fields directly switches the fifth item from the binding prompt to the
		// already-bound toast without a real binding.
		ZenUserInfo.getInstance().isMobileAccount = true;
		ZenUserInfo.getInstance().mobile = GameHost.PHONE_NUMBER;
		click(4);
		assertEquals("已绑定手机" + GameHost.PHONE_NUMBER, ShadowToast.getTextOfLatestToast());

		host.controller.pause();
		assertEquals(View.GONE, menu.getVisibility());
		host.controller.resume();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// After destroy the menu must be detached from the window; the call below must attach the
		// helper's menu to a freshly built activity.
		host.controller.pause().stop().destroy();
		GameHost.settle(100);
		assertFalse(menu.isAttachedToWindow());
		MenuHelper.getInstance().showFloatingView(Robolectric.buildActivity(Activity.class).setup().get());
		GameHost.settle(100);
		assertTrue(MenuHelper.getInstance().rayMenu.isAttachedToWindow());
	}
}
