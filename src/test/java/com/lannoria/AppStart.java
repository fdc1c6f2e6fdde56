package com.lannoria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannoria.backend.SmsGateway;
import com.lannoria.platform.LannoRiaPlatformJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the backend stand-in, MainActivity through onCreate/onStart/onResume, the platform's init, then the
 * game's calls (-Dcalls="login:true;action:27:;pay:{...};update:url;logout:true"), printing what comes back.
 * -Dserver.newest and -Dserver.forcedBelow set the backend's newest version and the one below which it forces.
 * The player's part: "type:view_id=text" and "click:view_id" act on the dialog shown last, else on the screen opened
 * last. The host's part: the app's activities and the download service it starts are run, and texts the phone sends
 * to the gateway's number reach the gateway from GameHost.PHONE_NUMBER (the carrier's part).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShadow.class)
public class AppStart {

	/**
	 * Each call is followed by a settle and a report, so the output after a call shows only what
	 * that call caused.
	 */
	@Test
	public void run() throws Exception {
		GameHost.start(true);
		GameHost.server.newestVersion = System.getProperty("server.newest", GameHost.server.newestVersion);
		GameHost.server.forcedBelow = System.getProperty("server.forcedBelow", GameHost.server.forcedBelow);
		GameHost.server.apk = new byte[30000];
		GameHost.settle(3000);
		report("start");
		// Only one login call runs when -Dcalls is not given.
		String calls = System.getProperty("calls", "login:true");
		for (String call : calls.split(";")) {
			// The limit of 3 keeps colons in the third part: "action:27:a:b" passes "a:b". pay and
			// update cut the whole call after "pay:" (4) and "update:" (7), because JSON has
			// colons.
			String[] part = call.trim().split(":", 3);
			String arg = part.length > 1 ? part[1] : "";
			System.out.println("[call] " + call.trim());
			switch (part[0]) {
			case "login":
				LannoRiaPlatformJNI.login(Boolean.parseBoolean(arg));
				break;
			case "logout":
				LannoRiaPlatformJNI.logout(Boolean.parseBoolean(arg));
				break;
			case "pay":
				LannoRiaPlatformJNI.pay(call.trim().substring(4));
				break;
			case "update":
				LannoRiaPlatformJNI.update(call.trim().substring(7), 0);
				break;
			// "type:name=a=b" finds the view by the text before the first '=' and types "a=b".
			case "type":
				((TextView) view(arg.split("=")[0])).setText(arg.split("=", 2)[1]);
				break;
			case "click":
				view(arg).performClick();
				break;
			case "action":
				System.out.println("[answer] " + LannoRiaPlatformJNI.action(Integer.parseInt(arg), part.length > 2 ? part[2] : ""));
				break;
			default:
				System.out.println("[unknown call]");
			}
			GameHost.settle(3000);
			report(call);
		}
		GameHost.settle(3000);// what the last call's finished screen handed on, e.g. the login after registering
		report("end");
		GameHost.stop();
	}

	private void report(String after) {
		ShadowSmsManager.TextSmsParams sms;
		// The shadow holds only the last text sent, and clearing it ends the loop, so each report
		// sees one text.
		while ((sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams()) != null) {
			System.out.println("[sms] to " + sms.getDestinationAddress() + ": " + sms.getText());
			shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
			// A text to the gateway is delivered as if it came from the phone's own number.
			if (SmsGateway.NUMBER.equals(sms.getDestinationAddress())) {
				GameHost.server.gateway.smsReceived(GameHost.PHONE_NUMBER, sms.getText());
			}
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast() + " (" + ShadowToast.shownToastCount() + " shown)");
		}
		// The toast state is reset so the next report counts only new toasts.
		ShadowToast.reset();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			TextView message = (TextView) dialog.findViewById(com.lannoria.platform.R.id.message);
			System.out.println("[dialog] " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("[activity] " + intent);
			// Only the app's own activities are built, through create, start and resume. Other
			// intents are only printed.
			if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.lannoria.")) {
				screens.add(Robolectric.buildActivity(activityClass(intent), intent).setup().get());
			}
		}
		// Finished screens are popped from the top. A result goes to the screen below, as the
		// answer to its latest startActivityForResult.
		while (!screens.isEmpty() && screens.get(screens.size() - 1).isFinishing()) {
			Activity done = screens.remove(screens.size() - 1);
			System.out.println("[finished] " + done.getClass().getSimpleName());
			if (!screens.isEmpty() && shadowOf(done).getResultIntent() != null) {
				Activity caller = screens.get(screens.size() - 1);
				shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
						shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
		}
		// runStartedService takes the peeked intent, so each intent is run once and the loop ends.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null) {
			System.out.println("[service] " + intent + " " + intent.getExtras());
			GameHost.runStartedService();
		}
	}

	private final java.util.List<Activity> screens = new java.util.ArrayList<Activity>();

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a view by its id's name in the dialog shown last, else in the screen opened last */
	private View view(String name) {
		// Ids are looked up in package com.lannoria.dthddz.p365you.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.lannoria.dthddz.p365you");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		// This throws if no dialog has the view and no screen was opened.
		return view != null ? view : screens.get(screens.size() - 1).findViewById(id);
	}
}
