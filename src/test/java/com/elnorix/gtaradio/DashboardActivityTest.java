/*
 * Robolectric tests of the dashboard screen. Each test builds DashboardActivity through its full
 * lifecycle, then drives clicks and menu items and checks the activities, dialogs, notification
 * and service requests that result. AndroidHost turns queued service starts and stops into a
 * created or destroyed PlayerService, so tests call host.run() whenever the app's state must
 * settle. The static helpers text and notification are also used by PlayerActivityTest and Start.
 */
package com.elnorix.gtaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
   /**
    * Tags of the six game tiles. Each tile is found with findViewWithTag and one of these strings,
    * so a tag that differs leaves a null view and the click fails.
    */
   static final String[] TYPES = {"GTAIII", "GTAIV", "GTALCS", "GTASA", "GTAVC", "GTAVCS"};

   Application app = RuntimeEnvironment.getApplication();
   AndroidHost host;

   @Before
   public void setUp() {
      // A new host per test starts with no service, so nothing created in one test is destroyed or
      // returned in another.
      host = new AndroidHost();
   }

   static String text(Activity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   /**
    * Reads the notification posted with id 1. It is null when none is showing, which the exit
    * tests rely on.
    */
   static Notification notification(Context context) {
      return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
            .getNotification(1);
   }

   /**
    * Used on both screens: opens About from the options menu and checks the version text. Tapping
    * rate must start a market VIEW intent for this package, and tapping the splash image must
    * dismiss the dialog.
    */
   void checkAbout(Activity activity) {
      shadowOf(activity).clickMenuItem(R.id.menu_about);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertEquals("Version: 1.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
      dialog.findViewById(R.id.rate).performClick();
      // getNextStartedActivity takes the intent off Robolectric's queue, so each started activity
      // can be checked only once.
      Intent market = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, market.getAction());
      assertEquals("market://details?id=com.elnorix.gtaradio", market.getDataString());
      dialog.findViewById(R.id.splash).performClick();
      assertFalse(dialog.isShowing());
   }

   @Test
   public void startShowsSavedStationStartsServiceAndPostsNotification() {
      // setup() runs create, start, postCreate, resume and visible, so the screen is fully built
      // before its views are read.
      DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
      // Fresh preferences hold no choice, so the screen must show Emotion from Vice City and that
      // station's logo.
      assertEquals("Emotion - GTA Vice City", text(dashboard, R.id.station_name));
      ImageView logo = dashboard.findViewById(R.id.station_image);
      assertEquals(R.drawable.gtavc_emotion, shadowOf(logo.getDrawable()).getCreatedFromResId());
      // The first child of the ads panel must be the ad banner view.
      assertTrue(((LinearLayout) dashboard.findViewById(R.id.ads)).getChildAt(0) instanceof MMAdView);
      // The dashboard's start request is only queued until host.run() creates the service, so the
      // notification is read after that call.
      assertNotNull(host.run());
      assertEquals("Emotion - GTA Vice City",
            notification(app).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

      // A second dashboard finds the service running and does not start it again.
      Robolectric.buildActivity(DashboardActivity.class).setup();
      // This null depends on AndroidHost having put the service in the ActivityManager's running
      // list when it created it.
      assertNull(shadowOf(app).getNextStartedService());
   }

   @Test
   public void eachTileMiniStatusAndNowPlayingOpenThePlayer() {
      DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
      for (String type : TYPES) {
         // Each click queues one PlayerActivity intent, and checkOpensPlayer removes it before the
         // next click, so each check sees only its own tile's intent.
         dashboard.getWindow().getDecorView().findViewWithTag(type).performClick();
         checkOpensPlayer(type);
      }
      // The mini status bar and the Now Playing menu must both open the player for GTAVC, the game
      // of the default station.
      dashboard.findViewById(R.id.mini_status).performClick();
      checkOpensPlayer("GTAVC");
      shadowOf(dashboard).clickMenuItem(R.id.menu_nowplaying);
      checkOpensPlayer("GTAVC");
   }

   private void checkOpensPlayer(String type) {
      Intent intent = shadowOf(app).getNextStartedActivity();
      assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(type, intent.getStringExtra("stationType"));
   }

   @Test
   public void aboutOnEitherScreenShowsVersionRatesAndClosesOnTap() {
      DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
      checkAbout(dashboard);
      // The intent from GTAIV's tile is used to build a real PlayerActivity, so the About dialog
      // is also checked on the player screen.
      dashboard.getWindow().getDecorView().findViewWithTag("GTAIV").performClick();
      checkAbout(Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity())
            .setup().get());
   }

   @Test
   public void notificationOpensTheDashboard() throws Exception {
      Robolectric.buildActivity(DashboardActivity.class).setup();
      // Sending the notification's content PendingIntent starts its activity through Robolectric,
      // so the next started activity is the one it targets.
      notification(app).contentIntent.send();
      Intent intent = shadowOf(app).getNextStartedActivity();
      assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
   }

   @Test
   public void backOnTheDashboardShowsThePlayersLastChoice() {
      ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
      // Each host.run() lets the service handle the request just made, so the next step sees the
      // station it switched to.
      host.run();
      dashboard.get().getWindow().getDecorView().findViewWithTag("GTASA").performClick();
      PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
            shadowOf(app).getNextStartedActivity()).setup().get();
      host.run();
      // One next from San Andreas' starting station, followed by back, must leave CSR as the
      // player's last choice.
      player.findViewById(R.id.next).performClick();
      host.run();
      player.onBackPressed();
      host.run();
      // The dashboard is paused and resumed rather than rebuilt, so resume alone must bring in the
      // new station name and the GTASA tag on the mini status bar.
      dashboard.pause().resume();
      assertEquals("CSR - GTA San Andreas", text(dashboard.get(), R.id.station_name));
      assertEquals("GTASA", dashboard.get().findViewById(R.id.mini_status).getTag());
   }
}
