/*
 * Shows the player screen for one category of stations and controls a background PlayerService by
 * broadcasts. onCreate reads the category from the launching intent and parses that category's
 * stations from the bundled XML resource. It then starts the service, or asks an already running
 * one for its status, and shows the saved station. Button handlers and menu items update the
 * screen and send commands with action "ToService". activityReceiver listens for "ToActivity"
 * replies and moves to another station or closes the screen. The category and each category's last
 * station index live in the "GTARadio" shared preferences, which the service reads too.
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
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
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

public class PlayerActivity extends Activity{
	
	AQuery aq;
	ImageView play,next,back,station_image;
	TextView station_name;
	TextView status;
	NotificationManager mNotificationManager;
	Notification notification;
	/**
	 * Notification id used both to post the station notification and to cancel it on exit, so both
	 * places must use the same value.
	 */
	final int HELLO_ID = 1;
	String stationType;	
	String typeName;
	
	/**
	 * stations and station_files are filled side by side by getStations, so one index (stationID)
	 * selects a station's name and its image file.
	 */
	ArrayList<String> stations = new ArrayList<String>();
	ArrayList<String> station_files = new ArrayList<String>();
	ArrayList<String> station_urls = new ArrayList<String>();	
	String HOST = "http://www.stations.example/GTARadio";   
	/**
	 * Play button mode; playpause switches on the values "STOPPED", "PAUSE" and "PLAYING".
	 */
	String state = "STOPPED";
	/**
	 * Index into stations of the shown station, saved per category under the key
	 * "<stationType>_stationID".
	 */
	int stationID;	
	int currentPage;
	/**
	 * Broadcast action names; the service listens on "ToService" and answers on "ToActivity", so
	 * both classes must use the same strings.
	 */
	private static final String ACTION_STRING_ACTIVITY = "ToActivity";
	private static final String ACTION_STRING_SERVICE = "ToService";
	
	
    @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.player);
      
      // The banner is added only in portrait orientation.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          //Create a new MMAdView for the MMBannerAdTop adtype.
  		  MMAdView adView=new MMAdView(this, "YOUR_MM_APID", "MMBannerAdTop", 30, null);
  		  adView.setId(1897808289);
  		  // Get the parent view -> ads wrapper
  		  LinearLayout ads = (LinearLayout) this.findViewById(R.id.ads);
  		  
  		  // Build LayoutParams that fit the ad
  		  ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

  		  //add the banner to the top wrapper
  		  ads.addView(adView,lp);
      }
     
      // Makes the volume keys change the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
     
      aq = new AQuery(this);      
      
      play = ( ImageView ) findViewById(R.id.play);
      next = ( ImageView ) findViewById(R.id.next);
      back = ( ImageView ) findViewById(R.id.back);
      
      station_name = ( TextView ) findViewById(R.id.station_name);
      status = ( TextView ) findViewById(R.id.status);
       
      
      // getExtras returns null when the intent carries no extras, so the launching intent must
      // always supply "stationType".
      Bundle extras = getIntent().getExtras();
      stationType = extras.getString("stationType");
      
      String lastStationType = getSetting("stationType", "");
      
      setSetting("stationType", stationType);
      // Must run before loadStation, which indexes the lists this fills.
      getStations(stationType);
             
      
      /* *** START SERVICE FOR PLAYING MUSIC *** */                
  	  // Create filter for the broadcast intent
  	  if (activityReceiver != null) {
  		// Registered before any message goes to the service, so the reply to "getStatus" can be
  		// received.
  		IntentFilter intentFilter = new IntentFilter(ACTION_STRING_ACTIVITY);		
  		registerReceiver(activityReceiver, intentFilter);	           
  	  }
  	    	  
  	  if(isMyServiceRunning()){  	       	
  		// A playing service answers with "playpause", and the receiver then shows the pause icon
  		// and "Playing".
  		sendMsgToService("getStatus",""); 
  		  		
  		// Only a change of category makes the service reparse its list; for example, "GTAVC"
  		// followed by "GTAVC" keeps the current stream.
  		if(!lastStationType.equals(stationType)){
  			sendMsgToService("loadStation",stationType);  			
  		}
		
  		play.setBackgroundResource(0);
  		play.setBackgroundResource(R.drawable.pause); 
  		status.setText("Please wait while Buffering...");  
        
  	  }else{    
  		   
  		  Intent service_intent = new Intent(this, PlayerService.class);
  		  startService(service_intent);   
  		  
  		  play.setBackgroundResource(0);
  		  play.setBackgroundResource(R.drawable.pause); 
  		  status.setText("Please wait while Buffering...");
  	  }       
  	  /* *** START SERVICE FOR PLAYING MUSIC *** */
  	  
  	  play.setBackgroundResource(R.drawable.play);
  		 	
  	  // Restores the last station of this category, defaulting to the first one; for example, the
  	  // key for "GTAVC" is "GTAVC_stationID".
  	  stationID = Integer.parseInt(getSetting(stationType +"_stationID", "0"));
  	  loadStation(stationID);
      
    }
    
 // MENU CREATION
 	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.layout.menu, menu);
	    // The now-playing item is relabelled as a Dashboard entry; choosing it sends "exiting".
	    menu.findItem(R.id.menu_nowplaying).setTitle("Dashboard").setIcon(R.drawable.icon_home);
	    return(true);	  
	}
 	
 	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
		  case R.id.menu_nowplaying:
			  // The service answers "exitPlayer" while playing, which closes only this screen, or
			  // "exitAll" otherwise, which also stops the service.
			  sendMsgToService("exiting","");		  
			  return(true);
		  case R.id.menu_exit: 
			  // The service echoes "quit" and the receiver then stops the service and finishes;
			  // the notification is removed here.
			  sendMsgToService("quit","");		      
			  mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
			  mNotificationManager.cancel(HELLO_ID);		      
			  return(true);
		  case R.id.menu_about: 
			  
			  final Dialog dialog = new Dialog(PlayerActivity.this,android.R.style.Theme_Light_NoTitleBar);
			  dialog.setContentView(R.layout.about);
			  
			  try {
				  // If the package lookup fails, the version label keeps its layout text.
				  PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);					
				  TextView version = (TextView) dialog.findViewById(R.id.version);
				  version.setText("Version: "+pInfo.versionName);
			  } catch (PackageManager.NameNotFoundException e) {				
				e.printStackTrace();
			  }				
				
			  dialog.show();
			  Button rate = (Button) dialog.findViewById(R.id.rate);		      		
		      rate.setOnClickListener(new View.OnClickListener() {  
		        public void onClick(View arg0) {
		        	Intent i = new Intent(Intent.ACTION_VIEW);
					// A market: URI opens this app's page in the store app.
					i.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
		        }
		      });
		      
		      // Tapping the splash area closes the dialog.
		      LinearLayout linearlayout = (LinearLayout) dialog.findViewById(R.id.splash);
		      linearlayout.setOnClickListener(new View.OnClickListener() {  
		        public void onClick(View arg0) {
		        	   dialog.dismiss();
		        }
		      });
			  
			  return(true);
	  }
	  return(super.onOptionsItemSelected(item));
	}
 	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(activityReceiver);				
	}
	
	/**
	 * Saves the category and index, refreshes the notification, name and image, and shows the
	 * buffering state. It sends nothing to the service, so callers send the matching command
	 * themselves.
	 */
	public void loadStation(int stationID){
	
		setSetting("stationType", stationType);	  		
		setSetting(stationType+"_stationID", stationID+"");     	
		 
		
		//Setup notification text
	    notificationIcon(stations.get(stationID) + " - " + typeName);
	    
	  //displaying selected image in imageview
	  station_name.setText(stations.get(stationID) + " - " + typeName);
	  // The drawable is looked up by name as the lower-cased category, an underscore and the file
	  // entry; for example "GTAVC" with file "x" gives "gtavc_x". getIdentifier returns 0 when no
	  // such drawable exists.
	  int resid = getResources().getIdentifier(stationType.toLowerCase() + "_" + station_files.get(stationID), "drawable", getPackageName());
	    aq.id(R.id.station_image).image(resid);
	    
	    state = "PAUSED";
		status.setText("Please wait while Buffering...");
		play.setBackgroundResource(0);
		play.setBackgroundResource(R.drawable.pause);
	   
	}
	
	
	public void stop(View v) {
		
		// The service only pauses its player on "stop", so a later play resumes from the saved
		// position.
		state = "STOPPED";
		play.setBackgroundResource(R.drawable.play);	
		sendMsgToService("stop","");
	}
	
	/**
	 * Updates the button and status right away, then sends "playpause"; the service toggles its
	 * own state on its own.
	 */
	public void playpause(View v) {
			
		if(state == "STOPPED"){			
			play.setBackgroundResource(R.drawable.pause);
			state = "PLAYING";
			status.setText("Playing");
			sendMsgToService("playpause","");
			
		}else if(state == "PAUSE"){
			
			sendMsgToService("playpause","");
			state = "PLAYING";		
			play.setBackgroundResource(R.drawable.pause);
			status.setText("Playing");
			
		}else if(state == "PLAYING"){
			
			state = "PAUSE";
			play.setBackgroundResource(R.drawable.play);
			status.setText("Paused");	
			sendMsgToService("playpause","");
		}
			
	}
		
	public void next(View v){
		// Wraps around; with 5 stations, index 4 goes to 0. The service gets "next" and advances
		// its own index the same way, so both indices stay in step only while both lists have the
		// same length.
		if(stationID < stations.size()-1)
			stationID++;
		else
			stationID = 0;
	   state = "PAUSE";
	   loadStation(stationID);
	   sendMsgToService("next","");
	}
	
	public void back(View v){
		// Wraps backwards; index 0 goes to stations.size() - 1. The service moves its index the
		// same way on "back".
		if(stationID > 0)
			stationID--;
		else
			stationID = stations.size() - 1;
		state = "PAUSE";
		loadStation(stationID);
		sendMsgToService("back","");
	}
	
	@Override
	public void onBackPressed() {
		// Does not finish directly; the service's reply ("exitPlayer" or "exitAll") decides
		// whether the service stops too.
		sendMsgToService("exiting","");
	}
	
	/* ******************* SHARED PREFERENCES ***************/	
	public void setSetting(String key, String value){		    
		// The same "GTARadio" preferences file is read by PlayerService; commit writes
		// synchronously.
		SharedPreferences settings = getSharedPreferences("GTARadio", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();	
		 
		editor.putString(key, value);
	  
		// Commit the edits!
		editor.commit();
	}	
	public String getSetting(String key, String def){		    
		SharedPreferences settings = getSharedPreferences("GTARadio", Context.MODE_PRIVATE);	  		
		return settings.getString(key, def);			
	}
	/* ******************* SHARED PREFERENCES ***************/	
	
	private void getStations(String category){
		// Walks res/xml/stations with a pull parser. catFound turns on at a start tag named like
		// the category and off at its end tag. Text inside title, station and file elements in
		// that range is collected. A parse error ends the loop silently, leaving whatever was read
		// so far.
		XmlPullParser xpp = getResources().getXml(R.xml.stations);
		
		// Appends to HOST on every call.
		HOST += "/"+category+"/";		
		stations.clear();
		station_files.clear();
		station_urls.clear();		

		String elemName="";
		String lastStartTag="";
		String elemtext="";
		int stationCount = 0;
		int catFound = 0;		
		 
		try {
			// Moves past START_DOCUMENT to the first real event.
			xpp.next();
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            if (eventType == XmlPullParser.START_TAG) {
	            	elemName = xpp.getName();
	            	if(elemName.equals(category)) catFound = 1;
	            	lastStartTag = elemName;
	            } 
	            // Text is credited to the most recent start tag, whichever element it belongs to.
	            if (eventType == XmlPullParser.TEXT) {
	            	elemtext = xpp.getText();
	            	if((lastStartTag.equals("title")) && catFound==1) typeName = elemtext;
	            	if((lastStartTag.equals("station")) && catFound==1) {stations.add(elemtext);stationCount++;}
	            	if((lastStartTag.equals("file")) && catFound==1) station_files.add(elemtext);	            		            	
	            }
	            if (eventType == XmlPullParser.END_TAG) {
	            	 String endTag = xpp.getName();
	            	 if(endTag.equals(category)) catFound = 0;
	            }
	            eventType = xpp.next();
	        }
	    } catch (XmlPullParserException e) {
	    	
	    } catch (IOException e) {
	    	
	    }	 
		
	}	
	
	
	/**
	 * Sends a broadcast with ACTION and VALUE extras. The service reads both, so VALUE is always
	 * set, and it is empty when the command needs none.
	 */
	private void sendMsgToService(String msg, String value){    	    
	  	 Intent new_intent = new Intent();
	 	 new_intent.putExtra("ACTION",msg);
	 	 new_intent.putExtra("VALUE",value);
	 	 new_intent.setAction(ACTION_STRING_SERVICE);
	 	 sendBroadcast(new_intent);
	}
    
	
	/**
	 * Handles the service's replies on "ToActivity".
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Every message must carry an ACTION extra.
			String ACTION = intent.getExtras().getString("ACTION").toString();			
			if(ACTION.equals("playpause")){				

				// Sent by the service once a stream is prepared and started, or in answer to
				// "getStatus" while playing.
				play.setEnabled(true);
				play.setBackgroundResource(0);
				play.setBackgroundResource(R.drawable.pause);
				state = "PLAYING";
						
				status.setText("Playing");									
				
			}else if(ACTION.equals("next")) {				
				// Mirrors next() for commands that came through the service, with the same
				// wrap-around.
				if(stationID < (stations.size()-1))
					stationID++;
				else
					stationID = 0;
				state = "PAUSE";
				status.setText("Please wait while Buffering...");
				loadStation(stationID);
		
			} else if(ACTION.equals("back")) {		
				if(stationID > 0)
					stationID--;
				else
					stationID = stations.size() - 1;
				loadStation(stationID);
				
			}else if(ACTION.equals("exitPlayer")) { //called from back button		
				// Only the screen closes, and playback continues in the service.
				finish();
			}else if(ACTION.equals("exitAll")) { 		
				stopService(new Intent(PlayerActivity.this,PlayerService.class));
				finish();
			}else if(ACTION.equals("quit")) { //called from exit button		
				stopService(new Intent(PlayerActivity.this,PlayerService.class));
				finish();
			}			
		}
	};
	
	/**
	 * Looks for PlayerService by its class name among all running services.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.elnorix.gtaradio.PlayerService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Posts or replaces the notification under HELLO_ID; tapping it opens DashboardActivity with
	 * the current category.
	 */
	public void notificationIcon(String message){
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);
		// Instantiate the Notification:
		 int icon = R.drawable.ic_launcher;
		 CharSequence tickerText = message;
		 long when = System.currentTimeMillis();
		
		 notification = new Notification(icon, tickerText, when);
		
		 // Define the Notification's expanded message and Intent:
		 Context context = getApplicationContext();
		 CharSequence contentTitle = "GTA Radio";
		 CharSequence contentText = message;
		 
		 //On Notification bar click load Dashboard
		 Intent notificationIntent = new Intent(this, DashboardActivity.class);
		 notificationIntent.putExtra("stationType", stationType);			
		 // Request code 0 and flags 0, so later calls reuse the same pending intent slot.
		 PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		 notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		 // Pass the Notification to the NotificationManager:
		 mNotificationManager.notify(HELLO_ID, notification);	
	}

}
