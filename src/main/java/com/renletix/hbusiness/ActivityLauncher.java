/*
 * Runs when the launcher activity is created: it locks the screen to portrait, copies the
 * "sessionId" and "balancerId" intent extras into static Session fields, and restarts the
 * service's session if an earlier activity instance has a running service. It then sets up the
 * cache, runs the superclass setup and starts Crashlytics, and only prints any exception.
 */
package com.renletix.hbusiness;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.renletix.cache.Cache;
import com.renletix.state.Session;

public class ActivityLauncher extends ActivityBase
{
	@Override
	public void onCreate(Bundle icicle)
	{
		try
		{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Records portrait in the inherited field so that it matches the orientation lock
            // requested above.
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
            
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                // Both fields are overwritten whenever extras exist; a missing key stores null.
                Session.LAUNCH_PARAMETER = extras.getString("sessionId");
                Session.LAUNCH_PARAMETER_BALANCER = extras.getString("balancerId");
                
                if(ActivityBase._this!=null && ActivityBase._this.getService()!=null)
                {
                	// Any timeout alert still showing on the earlier instance is closed before its
                	// session is replaced.
                	if(ActivityBase._this.getTimeOutAlert()!=null)
                	{
                		ActivityBase._this.getTimeOutAlert().hide();
						ActivityBase._this.getTimeOutAlert().dismiss();
                	}
                	// restartSession destroys this Session and creates a new one, so the observer
                	// is removed from the old Session and added again to the one getSession
                	// returns afterwards.
                	ActivityBase._this.getService().getSession().removeObserver(_this);
                	ActivityBase._this.getService().restartSession();
                	ActivityBase._this.getService().getSession().addObserver(_this);
                }
            }

			Cache.getInitInstance();

			super.onCreate(icicle);

			Crashlytics.start(this);
		}
		catch (Exception ex)
		{
			// Any failure here, including one in super.onCreate, is only printed.
			ex.printStackTrace();
		}
	}
}
