/*
 * Shows a static QR-code page whose only behaviour is that the back view finishes the activity.
 */
package com.jalnorio.taiji.ui.more;

import android.os.Bundle;
import android.view.View;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;

public class TwoDimensionalDownActivity extends TaijiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimensional_layout);
		// The layout must be set first, since the setup looks up R.id.back in it.
		initTwoDimensionalViews();
	}

	private void initTwoDimensionalViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
