// Part of a small working replacement for firebase-jobdispatcher (not served): the driver only
// carries the context that FirebaseJobDispatcher schedules with.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
