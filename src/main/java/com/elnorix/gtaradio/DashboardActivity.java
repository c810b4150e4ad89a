/*
 * Shows the selected radio station of one station category, keeps a playback service running and
 * mirrors the current station in a status-bar notification. getStations fills three parallel lists
 * from an XML resource, and stationID indexes all three, so the lists must be rebuilt before
 * loadStation reads them; onCreate and onResume both do this from preferences. A broadcast
 * receiver for "ToActivity" messages steps the index with wraparound or quits. The menu opens the
 * player screen, an about dialog, or shuts down by broadcasting "quit" on "ToService", stopping
 * the service and cancelling the notification.
 */
package com.elnorix.gtaradio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.millennialmedia.android.MMAdView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DashboardActivity extends Activity {
   AQuery        aq;
   
   /**
    * Position in stations, station_files and station_urls; valid values run from 0 to
    * stations.size() - 1.
    */
   int                  stationID;
   
   String               stationType;
   
   String               typeName;
   
   /**
    * These three lists are appended in resource order by getStations, so an index lines up across
    * them only when every station in the category has exactly one file and one url entry.
    */
   ArrayList<String>    stations       =   new ArrayList<String>();
   
   ArrayList<String>   station_files   =   new ArrayList<String>();
   
   ArrayList<String>     station_urls  =   new ArrayList<String>();
   
   ImageView            station_image;
   
   TextView             station_name;
   
   Notification         notification;
   
   NotificationManager  mNotificationManager;
   
   /**
    * A single notification id, so each notify replaces the previous notification and cancel
    * removes it.
    */
   final int HELLO_ID = 1;
   
   /**
    * Action this activity's receiver listens for; the outgoing action below is what
    * sendMsgToService broadcasts.
    */
   static final private String ACTION_STRING_ACTIVITY = "ToActivity";
   
   static final private String ACTION_STRING_SERVICE  = "ToService";
   
   String HOST           =   "http://www.stationhost.example/GTARadio";
   
   boolean memCache      =   false;
   
   boolean fileCache     =   true;
   
   private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Expects the sender to attach an "ACTION" string extra.
         String ACTION = intent.getExtras().getString("ACTION").toString();
         if (ACTION.equals("playpause")) {
            // handled by the service
         } else if (ACTION.equals("next")) {
            // Wraps forward: with 3 stations, index 2 becomes 0.
            if (stationID < stations.size() - 1) {
               stationID++;
            } else {
               stationID = 0;
            }
            loadStation(stationID);
            notificationIcon(stations.get(stationID) + " - " + typeName);
         } else if (ACTION.equals("back")) {
            // Wraps backward: with 3 stations, index 0 becomes 2; unlike "next", this branch does
            // not repost the notification.
            if (stationID > 0) {
               stationID--;
            } else {
               stationID = stations.size() - 1;
            }
            loadStation(stationID);
         } else if (ACTION.equals("quit")) {
            stopService(new Intent(DashboardActivity.this, PlayerService.class));
            finish();
         }
      }
   };
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dashboard);
      // The banner is added only in portrait orientation.
      int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			 MMAdView adView = new MMAdView(this,"YOUR_MM_APID","MMBannerAdBottom", 30, null);
	        adView.setId(1897808289); //some random number
	        LinearLayout layout = (LinearLayout)  findViewById(R.id.ads);
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        layout.addView(adView, params);
		}
      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      aq = new AQuery(this);
      
      // Paired with unregisterReceiver in onDestroy.
      if (activityReceiver != null) {
         IntentFilter intentFilter = new IntentFilter(ACTION_STRING_ACTIVITY);
         registerReceiver(activityReceiver, intentFilter);
      }
      
      station_image = (ImageView) findViewById(R.id.station_image);
      station_name  = (TextView) findViewById(R.id.station_name);
      
      // The category defaults to "GTAVC", and each category keeps its own index under
      // "<type>_stationID", for example "GTAVC_stationID"; a stored value that is not a number
      // would make parseInt throw.
      stationType = getSetting("stationType", "GTAVC");
      stationID = Integer
            .parseInt(getSetting(stationType + "_stationID", "0"));
      // Has to run before loadStation, which indexes the lists it fills.
      getStations(stationType);
      
      // Starts the service only when the running-services scan does not find it, so a second
      // launch does not start it again.
      if (!stationType.equals("") && !isMyServiceRunning()) {
         Intent playerIntent = new Intent(this, PlayerService.class);
         startService(playerIntent);
      }
      loadStation(stationID);
      notificationIcon(stations.get(stationID) + " - " + typeName);
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.layout.menu, menu);
      return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.menu_nowplaying:
         // Hands the current category to the player screen as the "stationType" extra.
         Intent i = new Intent(DashboardActivity.this, PlayerActivity.class);
         i.putExtra("stationType", stationType);
         Log.i("stationType", stationType);
         startActivity(i);
         return true;
      case R.id.menu_about:
         final Dialog dialog = new Dialog(DashboardActivity.this, android.R.style.Theme_Light_NoTitleBar);
         dialog.setContentView(R.layout.about);
         try {
            // If the package lookup fails, the version view keeps whatever text the layout gives
            // it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                  getPackageName(), 0);
            TextView version = (TextView) dialog.findViewById(R.id.version);
            version.setText("Version: " + pInfo.versionName);
            } 
         catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
            }
            dialog.show();
            Button rate = (Button) dialog.findViewById(R.id.rate);
            rate.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                  Intent i = new Intent(Intent.ACTION_VIEW);
                  // The market URI opens the store listing for this app's own package.
                  i.setData(Uri.parse("market://details?id="+getPackageName()));
                  startActivity(i);
               }
            });
            LinearLayout linearlayout = (LinearLayout) dialog.findViewById(R.id.splash);
            linearlayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                  dialog.dismiss();
               }
            });

         return true;
      case R.id.menu_exit:
         // Exit order: tell the service to quit by broadcast, stop it if it is still listed as
         // running, remove the notification, then close this screen.
         sendMsgToService("quit", "");
         if(isMyServiceRunning()) {
           Intent intent = new Intent(this, PlayerService.class);
           stopService(intent);
         }
         mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         mNotificationManager.cancel(HELLO_ID);
         finish();
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }
   
   @Override
   public void onResume() {
      super.onResume();
      // Rereads preferences and rebuilds the lists so that values changed while this activity was
      // paused are shown.
      stationType = getSetting("stationType", "GTAVC");
      stationID = Integer
            .parseInt(getSetting(stationType + "_stationID", "0"));
      getStations(stationType);
      loadStation(stationID);
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(activityReceiver);
      // The notification stays while the service runs and is removed only once the service is
      // gone.
      if(!isMyServiceRunning()) {
         mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         mNotificationManager.cancel(HELLO_ID);
      }
   }
   
   public void loadStation(int stationID) {
      LinearLayout mini_status = (LinearLayout)findViewById(R.id.mini_status);
      // The tag carries the current category so that showRadio can read it when this view is
      // clicked.
      mini_status.setTag(stationType);
      station_image.setBackgroundResource(0);
      // Drawable name is the lowercased category, an underscore and the file entry: category
      // "GTAVC" with file "x" looks up "gtavc_x". getIdentifier returns 0 when no such drawable
      // exists.
      int resid = getResources().getIdentifier(stationType.toLowerCase() + "_" + station_files.get(stationID), "drawable", getPackageName());
      aq.id(R.id.station_image).image(resid);
      station_name.setText(stations.get(stationID) + " - " + typeName);
   }
   
   /**
    * Click handler for views whose tag holds a category name; it opens the player screen for that
    * category.
    */
   public void showRadio(View v) {
      String tag = v.getTag().toString();
      Intent i = new Intent(DashboardActivity.this, PlayerActivity.class);
      i.putExtra("stationType", tag);
      startActivity(i);
   }
   
   /**
    * Stores string values in the private "GTARadio" preferences file that getSetting reads.
    */
   public void setSetting(String key, String value) {
      // commit writes synchronously before returning.
      SharedPreferences settings = getSharedPreferences("GTARadio", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(key, value);
      editor.commit();
   }
   
   public String getSetting(String key, String def) {
      SharedPreferences settings = getSharedPreferences("GTARadio", Context.MODE_PRIVATE);
      return settings.getString(key, def);
   }
   
   /**
    * Matches by the fully qualified class name string, so this text must stay in step with
    * PlayerService's real package and name.
    */
   private boolean isMyServiceRunning() {
      ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.RunningServiceInfo service : manager
            .getRunningServices(Integer.MAX_VALUE)) {
         if ("com.elnorix.gtaradio.PlayerService".equals(service.service
               .getClassName()))
            return true;
      }
      return false;
   }
   
   /**
    * Collects text only while inside the element named after the category: canUpdate turns on at
    * its start tag and off at its matching end tag. Text is assigned by the most recent start
    * tag's name, so "title" sets typeName and "station", "file" and "url" append to their lists.
    * Parse or IO errors stop the loop and leave whatever was collected so far.
    */
   private void getStations(String category) {
      stations.clear();
      station_files.clear();
      station_urls.clear();
      XmlResourceParser xpp;
      try {
         xpp = getResources().getXml(R.xml.stations);
         // Advances past the start-of-document event before the loop begins.
         xpp.next();
         int eventType = xpp.getEventType();
         boolean canUpdate = false;
         String lastStartTag = "";
         int i = 0;
         while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
               String elemName = xpp.getName();
               if (elemName.equals(category)) {
                  canUpdate = true;
               }
               lastStartTag = elemName;
            }
            if (eventType == XmlPullParser.TEXT) {
               String elemtext = xpp.getText();
               if (lastStartTag.equals("title") && canUpdate == true) {
                  typeName = elemtext;
               }
               if (lastStartTag.equals("station") && canUpdate == true) {
                  stations.add(elemtext);
                  i++;
               }
               if (lastStartTag.equals("file") && canUpdate == true) {
                  station_files.add(elemtext);
               }
               if (lastStartTag.equals("url") && canUpdate == true) {
                  station_urls.add(elemtext);
               }
            }
            if (eventType == XmlPullParser.END_TAG) {
               String endTag = xpp.getName();
               if(endTag.equals(category)) {
                  canUpdate = false;
               }
            }
            eventType = xpp.next();
         }
      }
      catch (XmlPullParserException e) {
      }
      catch (IOException e) {
      }
   }
   
   /**
    * Sends the message as a broadcast under the "ToService" action, with "ACTION" and "VALUE"
    * extras.
    */
   private void sendMsgToService(String msg, String value) {
      Intent new_intent = new Intent();
      new_intent.putExtra("ACTION", msg);
      new_intent.putExtra("VALUE", value);
      new_intent.setAction(ACTION_STRING_SERVICE);
      sendBroadcast(new_intent);
   }
   
   /**
    * Posts or replaces the notification under HELLO_ID, with the given text as both ticker and
    * body. Tapping it reopens this activity with the current category in the "stationType" extra.
    */
   public void notificationIcon(String message) {
      String ns = Context.NOTIFICATION_SERVICE;
      mNotificationManager = (NotificationManager) getSystemService(ns);
      int icon = R.drawable.ic_launcher;
      CharSequence tickerText = message;
      long when = System.currentTimeMillis();
      notification = new Notification(icon, tickerText, when);
      Context context = getApplicationContext();
      CharSequence contentTitle = "GTA Radio";
      CharSequence contentText = message;
      Intent notificationIntent = new Intent(this, DashboardActivity.class);
      notificationIntent.putExtra("stationType", stationType);
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
            notificationIntent, 0);
      
      notification.setLatestEventInfo(context, contentTitle, contentText,
            contentIntent);
      mNotificationManager.notify(HELLO_ID, notification);
   }
}
