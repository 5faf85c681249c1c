package com.talbevik.xiaochuankongzhi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen: the app reads no setting, so it shows its title only.
 */
public class config extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		// Registered so that the exit menu finishes this screen too.
		myActivityManager.getInstance().addActivity(this);
	}
}
