package com.talbevik.xiaochuankongzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Ad screen: shows the ad placeholder, and its button goes on to the result with the answers it got.
 */
public class advertise extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertise);
		// Registered so that the exit menu finishes this screen too.
		myActivityManager.getInstance().addActivity(this);

		findViewById(R.id.resultBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(advertise.this, step3.class);
				// Copies every extra, the "score" string included, so step3 gets the same answers
				// this screen was started with.
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
			}
		});
	}
}
