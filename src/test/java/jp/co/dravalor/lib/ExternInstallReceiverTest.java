/*
 * Checks that a single install-referrer broadcast reaches two receivers, each of which logs the
 * referrer under its own tag.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExternInstallReceiverTest {

    @Test
    public void referrerReachesBothSdkReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer extra is what both receivers are expected to log back word for word after
        // the "referrer: " prefix.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=shop"));
        // Broadcasts are delivered on the main looper, so idling it runs both receivers before any
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();

        // get(0) throws if the tag has no log at all, so a missing receiver and a wrong message
        // both fail the test.
        assertEquals("referrer: utm_source=shop", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
        assertEquals("referrer: utm_source=shop", ShadowLog.getLogsForTag("ConversionTracking").get(0).msg);
    }
}
