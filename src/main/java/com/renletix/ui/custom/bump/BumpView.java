/*
 * Shows a red panel with a "Next Transaction" button and acts as SensorService's shake observer.
 * On a shake it turns green, enables the button and plays the bump sound. Clicking the button
 * disables it, turns the panel red again and re-arms the service for the next shake through
 * SensorService.instance.
 */
package com.renletix.ui.custom.bump;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renletix.hbusiness.R;

public class BumpView extends LinearLayout implements ISensorServiceObserver,
		View.OnClickListener {
	private SoundManager soundManager;
	/**
	 * Key under which the bump sound is registered in setUI and later played in
	 * shakeDeviceOccurred.
	 */
	private static final int BUMP_HAS_OCCURRED = 1;
	private Button btnNextTransaction;

	private void setUI(Context context) {
		soundManager = new SoundManager();
		soundManager.initSounds(context);
		soundManager.addSound(BUMP_HAS_OCCURRED, R.raw.bump_sound_effect);

		this.btnNextTransaction = new Button(context);
		btnNextTransaction.setText("Next Transaction");
		btnNextTransaction.setWidth(200);
		btnNextTransaction.setHeight(25);
		btnNextTransaction.setGravity(Gravity.CENTER);
		btnNextTransaction.setOnClickListener(this);
		setGravity(Gravity.CENTER);
		addView(btnNextTransaction);

	}

	public BumpView(Context context) {
		super(context);
		setBackgroundColor(Color.RED);
		setUI(context);
	}

	public void shakeDeviceOccurred() {
		btnNextTransaction.setEnabled(true);
		setBackgroundColor(Color.GREEN);
		soundManager.playSound(BUMP_HAS_OCCURRED);
	}

	public void onClick(View v) {
		if (v.equals(btnNextTransaction)) {
			btnNextTransaction.setEnabled(false);
			setBackgroundColor(Color.RED);
			// Re-arms the service, which disarms itself on each detected shake.
			SensorService.instance.setWaitingForShakeState(true);
		}
	}

}
