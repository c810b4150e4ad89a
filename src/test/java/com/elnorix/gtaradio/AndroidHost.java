package com.elnorix.gtaradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Android's part that Robolectric leaves to its caller: a service that the app starts is created and
 * listed as running, and destroyed when the app stops it. ShadowMediaPlayer is the device's player:
 * every url plays, and a call in a wrong state fails as on a device.
 */
public final class AndroidHost {
   private final Application app = RuntimeEnvironment.getApplication();
   private ServiceController<PlayerService> service;

   public AndroidHost() {
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
      ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
            .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
   }

   /** Runs the app's queued work and its service requests until nothing is left; returns the running service. */
   public PlayerService run() {
      boolean changed;
      do {
         shadowOf(Looper.getMainLooper()).idle();
         changed = false;
         Intent intent;
         while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
               service = Robolectric.buildService(PlayerService.class, intent).create();
               list(intent.getComponent());
               changed = true;
            }
         }
         while (shadowOf(app).getNextStoppedService() != null) {
            if (service != null) {
               service.destroy();
               service = null;
               list(null);
               changed = true;
            }
         }
      } while (changed);
      return service == null ? null : service.get();
   }

   private void list(ComponentName component) {
      List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
      if (component != null) {
         ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
         info.service = component;
         running.add(info);
      }
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
   }
}
