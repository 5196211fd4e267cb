/*
 * Builds an explicit Intent naming the service's own class, so the stop request targets exactly
 * that service.
 */
package cn.gartatia.video.live.util;

import android.app.Service;
import android.content.Intent;

/** Stops a service through the application context, so a started service ends even with no screen running. */
public class ServiceHelper {

    public static void stopService(Service service) {
        service.getApplicationContext().stopService(new Intent(service.getApplicationContext(), service.getClass()));
    }
}
