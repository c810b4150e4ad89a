/*
 * Tests of the player screen together with PlayerService. setUp builds a dashboard, and the first
 * host.run() turns its start request into the service. open() taps a game tile and builds
 * PlayerActivity from the intent that tap queued. Each test then presses controls, keys or menu
 * items and calls host.run() after each, so queued messages and service starts or stops are
 * applied. Only then are the screen text, the play button image, the shadow MediaPlayer's source
 * and state, and the saved preferences checked. AndroidHost makes every source prepare at once, so
 * a loaded station is already playing after one run.
 */
package com.elnorix.gtaradio;

import static com.elnorix.gtaradio.DashboardActivityTest.notification;
import static com.elnorix.gtaradio.DashboardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
   /**
    * Base of every stream url: each expected data source is this plus the game's folder and the
    * station's file name.
    */
   static final String URL = "http://www.stations.example/GTARadio/";

   Application app = RuntimeEnvironment.getApplication();
   /**
    * The app's "GTARadio" preferences, where the tests expect the current game, each game's
    * station id and the paused position.
    */
   SharedPreferences settings = app.getSharedPreferences("GTARadio", Context.MODE_PRIVATE);
   AndroidHost host;
   ActivityController<DashboardActivity> dashboard;

   @Before
   public void setUp() {
      host = new AndroidHost();
      // The dashboard must exist before each test because open() clicks its tiles; building it
      // also queues the service start.
      dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
   }

   /** Taps the dashboard's tile for the game and opens the player screen that it asks for. */
   PlayerActivity open(String type) {
      dashboard.get().getWindow().getDecorView().findViewWithTag(type).performClick();
      return Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity())
            .setup().get();
   }

   static void click(Activity activity, int id) {
      activity.findViewById(id).performClick();
   }

   /**
    * The stop control is reached as the fourth child, index 3, of the layout that holds the next
    * button, so reordering that row changes which control is clicked.
    */
   static void clickStop(Activity activity) {
      ((ViewGroup) activity.findViewById(R.id.next).getParent()).getChildAt(3).performClick();
   }

   /**
    * A full down and up pair is sent because Activity acts on back only on the key up that follows
    * a tracked down.
    */
   static void pressBack(Activity activity) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
   }

   /**
    * Returns the drawable resource id the play button's background was loaded from, which tells
    * the play image from the pause image.
    */
   static int playImage(Activity activity) {
      return shadowOf(activity.findViewById(R.id.play).getBackground()).getCreatedFromResId();
   }

   /**
    * The shadow player's data source, or null if none was set.
    */
   static DataSource source(PlayerService service) {
      return shadowOf(service.player).getDataSource();
   }

   @Test
   public void playerOpensForTheGameWithItsSavedStation() {
      // commit() writes at once, so the saved id "2" is in place before the player reads it.
      settings.edit().putString("GTAIII_stationID", "2").commit();
      PlayerActivity player = open("GTAIII");
      assertEquals("GTAIII", settings.getString("stationType", null));
      assertEquals("Flashback FM - GTA III", text(player, R.id.station_name));
      // Before host.run() the service has loaded nothing, so the status must still show buffering.
      assertEquals("Please wait while Buffering...", text(player, R.id.status));
      assertEquals("Flashback FM - GTA III",
            notification(app).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      assertEquals(DataSource.toDataSource(URL + "GTAIII/flashback.mp3"), source(host.run()));
   }

   @Test
   public void serviceStreamsTheStationAndThePlayerShowsPlaying() {
      PlayerActivity player = open("GTAVC");
      PlayerService service = host.run();
      assertEquals(DataSource.toDataSource(URL + "GTAVC/emotion.mp3"), source(service));
      assertTrue(service.player.isPlaying());
      assertEquals("Playing", text(player, R.id.status));
      assertEquals(R.drawable.pause, playImage(player));
      // The stop goes through the Context and is only queued until host.run() destroys the
      // service. After that the player must be in END, which means it was released.
      app.stopService(new Intent(app, PlayerService.class));
      host.run();
      assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.player).getState());
   }

   @Test
   public void playPausesAndResumesAndSavesThePosition() {
      PlayerActivity player = open("GTAVC");
      PlayerService service = host.run();
      // Advances the clock by five seconds of playback, so the shadow player's position is at
      // least 5000 ms when paused.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      click(player, R.id.play);
      host.run();
      assertFalse(service.player.isPlaying());
      assertEquals("Paused", text(player, R.id.status));
      assertEquals(R.drawable.play, playImage(player));
      assertTrue(service.player.getCurrentPosition() >= 5000);
      // The position is saved as a string, so it is compared with the number turned into text.
      assertEquals(service.player.getCurrentPosition() + "", settings.getString("position", null));
      click(player, R.id.play);
      host.run();
      assertTrue(service.player.isPlaying());
      assertEquals("Playing", text(player, R.id.status));
   }

   @Test
   public void stopThenPlayPlaysTheStationAgain() {
      PlayerActivity player = open("GTAVC");
      PlayerService service = host.run();
      clickStop(player);
      host.run();
      assertFalse(service.player.isPlaying());
      assertEquals(R.drawable.play, playImage(player));
      // After stop, play must load and start the stream again, so both the playing state and the
      // status are checked.
      click(player, R.id.play);
      host.run();
      assertTrue(service.player.isPlaying());
      assertEquals("Playing", text(player, R.id.status));
   }

   @Test
   public void nextAndBackWrapAroundAndEachGameKeepsItsStation() {
      PlayerActivity player = open("GTAVC");
      PlayerService service = host.run();
      // Back from the starting station must land on Wildstyle, and two nexts from there on Radio
      // Espantoso. The service's data source must follow each change.
      click(player, R.id.back);
      host.run();
      assertEquals("Wildstyle - GTA Vice City", text(player, R.id.station_name));
      assertEquals(DataSource.toDataSource(URL + "GTAVC/wild.mp3"), source(service));
      click(player, R.id.next);
      click(player, R.id.next);
      host.run();
      assertEquals("Radio Espantoso - GTA Vice City", text(player, R.id.station_name));
      assertEquals(DataSource.toDataSource(URL + "GTAVC/espant.mp3"), source(service));
      assertTrue(service.player.isPlaying());

      // Leaving, then opening GTAIII and pressing next once, checks that each game keeps its own
      // station. GTAVC must reopen on Radio Espantoso, and GTAIII's saved id must become "1".
      pressBack(player);
      host.run();
      player = open("GTAIII");
      host.run();
      click(player, R.id.next);
      host.run();
      pressBack(player);
      host.run();
      player = open("GTAVC");
      host.run();
      assertEquals("Radio Espantoso - GTA Vice City", text(player, R.id.station_name));
      assertEquals(DataSource.toDataSource(URL + "GTAVC/espant.mp3"), source(service));
      assertEquals("1", settings.getString("GTAIII_stationID", null));
   }

   @Test
   public void leavingThePlayerKeepsOnlyAPlayingService() {
      PlayerActivity player = open("GTAVC");
      PlayerService service = host.run();
      pressBack(player);
      // Back while playing must keep the same service instance alive and playing.
      assertEquals(service, host.run());
      assertTrue(player.isFinishing());
      assertTrue(service.player.isPlaying());

      player = open("GTAVC");
      host.run();
      // With playback paused, leaving through Now Playing must stop the service, so run() returns
      // null.
      click(player, R.id.play);
      host.run();
      shadowOf(player).clickMenuItem(R.id.menu_nowplaying);
      assertNull(host.run());
      assertTrue(player.isFinishing());
   }

   @Test
   public void exitStopsTheServiceRemovesTheNotificationAndClosesTheScreens() {
      PlayerActivity player = open("GTAVC");
      host.run();
      // Exit from the player must end the service, remove notification 1 and finish both screens.
      shadowOf(player).clickMenuItem(R.id.menu_exit);
      assertNull(host.run());
      assertNull(notification(app));
      assertTrue(player.isFinishing());
      assertTrue(dashboard.get().isFinishing());

      // A new dashboard starts the service again, and exit from that screen alone must undo all of
      // it.
      dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
      assertNotNull(host.run());
      shadowOf(dashboard.get()).clickMenuItem(R.id.menu_exit);
      assertNull(host.run());
      assertNull(notification(app));
      assertTrue(dashboard.get().isFinishing());
   }

   @Test
   public void serviceLoadsNothingWithoutNetwork() {
      // With no active network, the service must set no data source, and the status must stay on
      // buffering.
      shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
      PlayerActivity player = open("GTAVC");
      PlayerService service = host.run();
      assertNull(source(service));
      assertEquals("Please wait while Buffering...", text(player, R.id.status));
   }

   @Test
   public void runningServiceAnswersItsStatusAndSwitchesToAnotherGame() {
      // This first run creates the service from the setUp dashboard's request before any player
      // opens, so the player must get its status from a service that is already running.
      PlayerService service = host.run();
      PlayerActivity player = open("GTAVC");
      host.run();
      assertEquals("Playing", text(player, R.id.status));
      assertEquals(DataSource.toDataSource(URL + "GTAVC/emotion.mp3"), source(service));
      pressBack(player);
      host.run();

      // Opening another game must reuse the same service instance and switch its source to GTA
      // IV's station.
      player = open("GTAIV");
      assertEquals(service, host.run());
      assertEquals(DataSource.toDataSource(URL + "GTAIV/electrochoc.mp3"), source(service));
      assertTrue(service.player.isPlaying());
      assertEquals("Electro-Choc - GTA IV", text(player, R.id.station_name));
   }
}
