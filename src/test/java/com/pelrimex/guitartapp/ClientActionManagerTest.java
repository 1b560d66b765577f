/*
 * Robolectric tests that drive a started GuitarTapp through the ClientActionManager registered on
 * its WebView, calling it as page script would. They check the action bar subtitle, the scroll
 * position, the drop-down and the URLs the WebView loads. Work the bridge posts to the main looper
 * is run with idle before each assertion.
 */
package com.pelrimex.guitartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ClientActionManagerTest {
	private GuitarTapp app;
	private ShadowWebView web;
	private ClientActionManager page; // the bridge, as the page reaches it

	@Before
	public void start() {
		app = Robolectric.buildActivity(GuitarTapp.class).setup().get();
		web = shadowOf(app.appView);
		page = (ClientActionManager) web.getJavascriptInterface("ClientActionManager");
	}

	/**
	 * Runs the tasks queued on the main looper so that posted UI work has finished before the next
	 * assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void titleShowsAsTheActionBarSubtitle() {
		page.setTitleText("Wonderwall");
		idle();
		assertEquals("Wonderwall", app.getActionBar().getSubtitle());
		page.setTitleText("");
		idle();
		// An empty title is expected to clear the subtitle to null, not to leave an empty one.
		assertNull(app.getActionBar().getSubtitle());
	}

	@Test
	public void scrollMovesThePage() {
		page.scrollDocument(120, 500);
		idle();
		assertEquals(120, page.getCurrentScroll());
	}

	@Test
	public void pickingFromTheDropDownRunsTheCallbackWithItsIndex() throws Exception {
		page.showDropDown("[\"Capo 1\",\"Capo 2\",\"Capo 3\"]", "onCapo");
		idle();
		// The setSelection(0, false) in showDropDown must not reach the callback, so no onCapo
		// call is loaded yet.
		assertFalse(web.getLastLoadedUrl().startsWith("javascript:onCapo"));
		app.getDropDown().setSelection(2);
		idle();
		assertEquals("javascript:onCapo(2)", web.getLastLoadedUrl());
	}

	@Test
	public void aWatchedFileRunsTheCallbackOnEachChangeUntilStopped() throws Exception {
		File tab = File.createTempFile("tab", ".txt");
		page.startFileMonitor(tab.getPath(), "reloadTab()");
		append(tab);
		// The file watcher reports from another thread, so this loop waits up to 100 × 50 ms = 5 s
		// for it to queue work on the main looper.
		for (int wait = 0; wait < 100 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
			Thread.sleep(50);
		}
		assertFalse("called off the UI thread", "javascript:reloadTab()".equals(web.getLastLoadedUrl()));
		idle();
		assertEquals("javascript:reloadTab()", web.getLastLoadedUrl());

		// After stopping, a further write must leave about:blank as the last URL; the one-second
		// sleep gives a late event time to arrive.
		page.stopFileMonitor();
		app.appView.loadUrl("about:blank");
		append(tab);
		Thread.sleep(1000);
		idle();
		assertEquals("about:blank", web.getLastLoadedUrl());
	}

	private static void append(File file) throws Exception {
		try (FileWriter out = new FileWriter(file, true)) {
			out.write("e|-0-|\n");
		}
	}
}
