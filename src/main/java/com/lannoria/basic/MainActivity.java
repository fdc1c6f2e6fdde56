/*
 * Cocos2d-x entry activity that loads the native game library, sets up the platform singleton and
 * starts the game only once platform init succeeds. Lifecycle, focus and activity-result callbacks
 * are each passed on to the platform after the superclass call. A full wake lock is held while the
 * activity is resumed. Back needs two presses within one second to exit.
 */
package com.lannoria.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lannoria.pay.R;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.exception.ZenException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MainActivity extends Cocos2dxActivity{
	static {
        // Runs once when the class is initialized, before onCreate and the Cocos2dxActivity setup,
        // so native calls can resolve.
        System.loadLibrary("game");
    }
    LannoRiaPlatform platform;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
    /**
     * Time of the last Back press that showed the exit toast; zero means none yet, so the first
     * press always shows it.
     */
    private long exitTime = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        platform = LannoRiaPlatform.getInstance();
        platform.setAppConfig(this, null);
        // init() is deferred until the platform reports completion; on error only a toast is shown
        // and init() is not called.
        platform.init(new RequestListener() {
			
			@Override
			public void onError(ZenException error) {
				Toast.makeText(MainActivity.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onComplete(String state) {
				init(); //平台初始化完成后初始化游戏
			}
		});
        
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Acquired in onResume and released in onPause, so each acquire is matched by one release.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  

		
    }
    @Override
    protected void onResume() {
		super.onResume();
	    wakeLock.acquire();
		platform.onResume();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	wakeLock.release();
		platform.onPause();
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		platform.onStop();
	}
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
		platform.onDestroy();
		// Posted rather than called directly, so the process ends after onDestroy returns and the
		// platform has been torn down.
		new Handler().post(new Runnable() {
			public void run() {
				Cocos2dxHelper.terminateProcess();
			}
		});

	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		platform.onWindowFocusChanged(hasFocus);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		platform.onActivityResult(requestCode, resultCode, data);
    }    	
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// Example: presses at 5000 ms and 5600 ms finish; at 5000 and 6200 the second only
    		// resets the timer and shows the toast again.
    		if((System.currentTimeMillis()-exitTime) > 1000){
    			exitTime = System.currentTimeMillis();
    			Toast.makeText(this, getText(R.string.exit_key), Toast.LENGTH_SHORT).show();
    		}else{
    			finish();
    		}
    		// Back is always consumed here, so the superclass never handles it.
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
	}
    
}
