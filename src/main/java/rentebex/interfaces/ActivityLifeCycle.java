/*
 * Callback set mirroring the Activity lifecycle, permission results, new intents and activity
 * results; implementers must provide every method, even as an empty body.
 */
package rentebex.interfaces;

import android.content.Intent;

/**
 * Activity 生命周期：游戏的 Activity 转发给 KengSDK，再由 ActivityLifeCycleHandler 转给各模块
 */
public interface ActivityLifeCycle {
	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onRestart();

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
