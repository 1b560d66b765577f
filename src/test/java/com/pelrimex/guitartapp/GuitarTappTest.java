/*
 * Robolectric tests of the whole GuitarTapp activity: startup, an options menu that follows the
 * page's active view, key and link handling, page-load errors and licence-check retries. Each test
 * calls the web view client's callbacks directly in place of real WebView events and reads the
 * last loaded URL to see what JavaScript reached the page.
 */
package com.pelrimex.guitartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GuitarTappTest {
	static final String MAIN_PAGE = "file:///android_asset/www/index.html";

	private GuitarTapp app;
	private ShadowWebView web;
	private WebViewClient client;

	@Before
	public void start() {
		app = Robolectric.buildActivity(GuitarTapp.class).setup().get();
		web = shadowOf(app.appView);
		client = web.getWebViewClient();
	}

	@Test
	public void startsWithBridgeLicenceCheckAndMainPage() {
		assertEquals(MAIN_PAGE, web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("ClientActionManager") instanceof ClientActionManager);
		assertTrue(client instanceof GuitarTappViewClient);
		assertTrue(app.getActionBar().isShowing());
		// The loading dialog stays up until onPageFinished, which is expected to dismiss it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // Loading...
		// The licence checker in this build answers dontAllow with Policy.NOT_LICENSED, so right
		// after startup the result reads "NOT_LICENSED".
		assertEquals("NOT_LICENSED", app.getResourcesLoadResult());
		client.onPageFinished(app.appView, MAIN_PAGE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void menuFollowsTheActiveViewAndRaisesEvents() {
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(app, app.appView).getMenu();
		app.onCreateOptionsMenu(menu);
		ClientActionManager cam = (ClientActionManager) web.getJavascriptInterface("ClientActionManager");

		// Visible items follow the view name the page last set, so onPrepareOptionsMenu must run
		// again after each change.
		cam.setActiveView("tabView");
		app.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.transpose).isVisible());
		assertFalse(menu.findItem(R.id.home).isVisible());

		cam.setActiveView("historyView");
		app.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.transpose).isVisible());
		assertTrue(menu.findItem(R.id.clear_history).isVisible());
		assertFalse(menu.findItem(R.id.clear_favorites).isVisible());

		cam.setActiveView("favoritesView");
		app.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.home).isVisible());
		assertFalse(menu.findItem(R.id.clear_history).isVisible());
		assertTrue(menu.findItem(R.id.clear_favorites).isVisible());

		// A menu pick reaches the page as a raiseEvent call naming the event and the action.
		assertTrue(app.onOptionsItemSelected(menu.findItem(R.id.clear_favorites)));
		assertEquals("javascript:raiseEvent('845menu','favorites_clear')", web.getLastLoadedUrl());
	}

	@Test
	public void pageKeysBecomeDomEventsAndOthersPassOn() {
		// A D-pad key release is taken by the client and passed on as a DOM event carrying the
		// key's name and code; a key the page does not use returns false from both the client and
		// onKeyDown, so the system handles it.
		assertTrue(client.shouldOverrideKeyEvent(app.appView, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertEquals("javascript:raiseDOMEvent(document, 'androidkeyup',{key:'Down', keyCode:40});", web.getLastLoadedUrl());
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_PAGE_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP)));

		assertFalse(client.shouldOverrideKeyEvent(app.appView, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void mailtoOpensAnEmailAppAndOtherLinksStayInTheWebView() {
		// A mailto link starts an ACTION_SENDTO activity with the same URI; an http link returns
		// false and starts nothing, so it stays in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(app.appView, "mailto:help@mailhost.example"));
		Intent email = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:help@mailhost.example", email.getDataString());

		assertFalse(client.shouldOverrideUrlLoading(app.appView, "http://www.example.com/"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void onlyAFailureOfTheMainPageShowsTheErrorDialog() {
		// Finishing the main page first dismisses the loading dialog, so the latest dialog is
		// showing only if an error opened one.
		client.onPageFinished(app.appView, MAIN_PAGE);
		client.onReceivedError(app.appView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://www.example.com/");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		client.onReceivedError(app.appView, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", MAIN_PAGE);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// The title carries the WebViewClient error code; ERROR_FILE_NOT_FOUND is -14.
		assertEquals("Unexpected error -14", shadowOf(error).getTitle().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void failedLicenceChecksAreRetriedAtMostThreeTimes() {
		// Each failure, "retry" or a bracketed code such as "[1]", is consumed by one read that
		// starts a new check; the checker refuses again, so the next read gives "NOT_LICENSED".
		for (int retry = 0; retry < 3; retry++) {
			app.setResourcesLoadResult(retry == 0 ? "retry" : "[" + retry + "]", false);
			app.getResourcesLoadResult();
			assertEquals("NOT_LICENSED", app.getResourcesLoadResult()); // checked again
		}
		// A fourth failure is past the limit, so the read starts no check and "retry" stays.
		app.setResourcesLoadResult("retry", false);
		app.getResourcesLoadResult();
		assertEquals("retry", app.getResourcesLoadResult());
	}

	@Test
	public void licensedReleasesTheCheck() {
		// Kept aside because allow is expected to clear app._lc.
		ResourceManagement check = app._lc;
		check.allow(0);
		// allow reports the LICENSED string resource, which reads "ok".
		assertEquals("ok", app.getResourcesLoadResult());
		assertNull(app._lc);
	}
}
