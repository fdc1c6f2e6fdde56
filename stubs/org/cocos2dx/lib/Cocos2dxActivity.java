/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project).
 * init() starts the game view; here the game view is a plain view, since the engine renders natively.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	/** starts the game view */
	public void init() {
		setContentView(new FrameLayout(this));
	}
}
