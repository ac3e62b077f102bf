/*
 * One shared dispatcher forwards each Activity lifecycle callback to every registered module, in
 * registration order. Modules are only ever added, and a module added twice receives each callback
 * twice. No exception is caught, so one thrown by a module stops delivery to the modules after it.
 */
package rentebex.handler;

import android.content.Intent;

import java.util.ArrayList;

import rentebex.interfaces.ActivityLifeCycle;

/**
 * 把 Activity 的生命周期转给所有登记的模块
 */
public class ActivityLifeCycleHandler implements ActivityLifeCycle {
	/**
	 * Created eagerly, so getInstance always returns this one object.
	 */
	private static final ActivityLifeCycleHandler mHandler = new ActivityLifeCycleHandler();
	private final ArrayList<ActivityLifeCycle> modules = new ArrayList<>();

	public static ActivityLifeCycleHandler getInstance() {
		return mHandler;
	}

	public void add(ActivityLifeCycle module) {
		modules.add(module);
	}

	@Override
	public void onStart() {
		for (ActivityLifeCycle m : modules) {
			m.onStart();
		}
	}

	@Override
	public void onResume() {
		for (ActivityLifeCycle m : modules) {
			m.onResume();
		}
	}

	@Override
	public void onPause() {
		for (ActivityLifeCycle m : modules) {
			m.onPause();
		}
	}

	@Override
	public void onStop() {
		for (ActivityLifeCycle m : modules) {
			m.onStop();
		}
	}

	@Override
	public void onDestroy() {
		for (ActivityLifeCycle m : modules) {
			m.onDestroy();
		}
	}

	@Override
	public void onRestart() {
		for (ActivityLifeCycle m : modules) {
			m.onRestart();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (ActivityLifeCycle m : modules) {
			m.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (ActivityLifeCycle m : modules) {
			m.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycle m : modules) {
			m.onActivityResult(requestCode, resultCode, data);
		}
	}
}
