// Stand-in for PhoneGap 1.x's CallbackServer, which no registry serves: only the members this project calls.
package com.phonegap;

/**
 * Carries JavaScript from native code to the page; this project sends nothing through it.
 */
public class CallbackServer {

	/**
	 * Drops the script; PhoneGap's server queues it for the page.
	 */
	public void sendJavascript(String js) {
	}
}
