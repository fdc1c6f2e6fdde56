package com.lannoria;

import com.lannoria.platform.LannoRiaPlatformJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game's side of LannoRiaPlatformJNI: records (and prints) what the game receives. */
@Implements(LannoRiaPlatformJNI.class)
public class GameShadow {
	/**
	 * The list is synchronized because callbacks can arrive from background threads while tests
	 * read it.
	 */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public static String paySign = "game-pay-sign";

	static void record(String call) {
		System.out.println("[game] " + call);
		received.add(call);
	}

	@Implementation
	public static void onLoginBack(int result, String loginInfo) {
		record("onLoginBack(" + result + ", " + loginInfo + ")");
	}

	@Implementation
	public static void onPayBack(int result, String message) {
		record("onPayBack(" + result + ", " + message + ")");
	}

	@Implementation
	public static String onEvent(int eventId, String eventParam) {
		record("onEvent(" + eventId + ", " + eventParam + ")");
		// Only event 101 gets an answer. OfflinePaidTest uses it as the suffix of the signed
		// notify string.
		return eventId == 101 ? paySign : "";
	}

	/**
	 * Returns the newest record with the prefix, or null if there is none.
	 */
	public static String last(String prefix) {
		// Iterating a synchronizedList needs its lock held, or it can change during the loop.
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).startsWith(prefix)) {
					return received.get(i);
				}
			}
		}
		return null;
	}
}
