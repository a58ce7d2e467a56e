package com.renletix.hbusiness;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service of the application that is stopped together with RenleTixService when the
 * application exits. It offers no binding.
 */
public class ActivityView extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
