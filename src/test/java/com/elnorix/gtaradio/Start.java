/*
 * Launches the app's launcher activity under Robolectric and prints what it shows. It looks up the
 * launch intent for this package, loads that activity class by name, builds it with setup(), and
 * lets AndroidHost create the service it asks for. It then walks the view tree, printing each view
 * that has an app resource id (with its text if it is a TextView), followed by the notification's
 * title and text.
 */
package com.elnorix.gtaradio;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: opens the manifest's launcher activity in Robolectric, does Android's part
 * with the service that it starts, and prints what the screen shows and the notification's text.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
   @Test
   public void start() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      // asSubclass throws ClassCastException if the manifest's launcher class is not an Activity.
      Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
            .asSubclass(Activity.class);
      AndroidHost host = new AndroidHost();
      Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
      host.run();
      System.out.println("Screen: " + launcher.getSimpleName());
      print(activity.getWindow().getDecorView(), app);
      // The notification is read only after host.run(), and printing throws NullPointerException
      // if none was posted.
      Notification notification = DashboardActivityTest.notification(app);
      System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
            + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
   }

   private static void print(View view, Application app) {
      // Ids above zero whose top byte is 0x7f belong to the app's own package. This skips views
      // without an id (-1) and framework ids.
      if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
         String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
         System.out.println("  " + app.getResources().getResourceEntryName(view.getId()) + text);
      }
      if (view instanceof ViewGroup) {
         // Depth-first recursion prints nested views in layout order.
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), app);
         }
      }
   }
}
