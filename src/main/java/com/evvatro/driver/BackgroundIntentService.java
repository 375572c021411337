/*
 * Re-broadcasts incoming intents within the app. An action starting with the mark-as-read string
 * becomes a mark-as-read broadcast carrying ftm_id, and one starting with the remove-notification
 * string becomes a remove-notification broadcast carrying id. Each request runs on the
 * IntentService worker thread.
 */
package com.evvatro.driver;

import android.app.IntentService;
import android.content.Intent;

public class BackgroundIntentService extends IntentService
{

    public static final String MARK_AS_READ_INTENT = "com.evvatro.driver.markasread";
    public static final String REMOVE_NOTIFICATION_INTENT = "com.evvatro.driver.removenotitication";
    private static final String BACKGROUND_INTENT_SERVICE = "backgroundintentservice";

    public BackgroundIntentService()
    {
        super(BACKGROUND_INTENT_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // Prefix matching means an action with extra text after the constant still matches,
            // while the outgoing broadcast uses the bare constant.
            if (action.startsWith(MARK_AS_READ_INTENT))
            {
                Intent sendIntent = new Intent(MARK_AS_READ_INTENT);
                sendIntent.putExtra("ftm_id", intent.getIntExtra("ftm_id", 0));
                // Setting the package limits delivery to receivers in this app. A missing extra is
                // forwarded as 0.
                sendIntent.setPackage(this.getPackageName());
                sendBroadcast(sendIntent);
            }
            else if (action.startsWith(REMOVE_NOTIFICATION_INTENT))
            {
                Intent sendIntent = new Intent(REMOVE_NOTIFICATION_INTENT);
                sendIntent.putExtra("id", intent.getIntExtra("id", 0));
                sendIntent.setPackage(this.getPackageName());
                sendBroadcast(sendIntent);
            }
        }
    }
}
