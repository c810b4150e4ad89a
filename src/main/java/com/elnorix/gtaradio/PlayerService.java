/*
 * Plays the selected station's stream in the background with a MediaPlayer and takes commands as
 * broadcasts with action "ToService". On creation it reads the saved category (default "GTAVC")
 * and station index from the shared "GTARadio" preferences. It parses that category's names, files
 * and stream URLs from the bundled XML and starts preparing the station. Preparation is
 * asynchronous; when it is done, the listener starts playback and sends "playpause" to the
 * activity with action "ToActivity". The receiver maps each command to a method and answers exit
 * requests with "exitPlayer", "exitAll" or "quit".
 */
package com.elnorix.gtaradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayerService extends Service{
	
	/**
	 * Created once in onCreate and reset for every station load.
	 */
	MediaPlayer player;
	ArrayList<String> stations = new ArrayList<String>();
	ArrayList<String> station_files = new ArrayList<String>();
	ArrayList<String> station_urls = new ArrayList<String>();	
	/**
	 * Base address; HOST is rebuilt from it as URL + "/" + category + "/".
	 */
	String URL = "http://www.stations.example/GTARadio";
	String HOST;
	String state = "STOPPED";
	
	String stationType;	
	String typeName;
	
	int postion;
	int stationID;		
	
	private static final String ACTION_STRING_ACTIVITY = "ToActivity";
	private static final String ACTION_STRING_SERVICE = "ToService";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started with startService, never bound.
		return null;
	}
	
	/** Called when the service is first created. */
    @Override
    public void onCreate() {
       super.onCreate();    
       
       if (this.serviceReceiver != null) {
    	   IntentFilter intentFilter = new IntentFilter(ACTION_STRING_SERVICE);
    	   registerReceiver(serviceReceiver, intentFilter);	           
   	   }      	    
    
       // Falls back to "GTAVC" when no category has been saved yet.
       stationType = getSetting("stationType", "GTAVC");
       
	   HOST = URL;		   
	   HOST += "/"+stationType+"/";
	   
	   getStations(stationType);
	        
	   player = new MediaPlayer();        
       player.setAudioStreamType(AudioManager.STREAM_MUSIC);       
       player.setLooping(true);
       
       stationID = Integer.parseInt(getSetting(stationType +"_stationID", "0"));
	   loadStation(stationID);       
    }
    
    /**
     * Saves the category and index, then, only when a network is connected, saves the position if
     * playing, resets the player, sets the station's URL and prepares asynchronously. With no
     * network, nothing is loaded and nothing is sent to the activity.
     */
    public void loadStation(int stationID){
 	
	   setSetting("stationType", stationType);	  		
	   setSetting(stationType+"_stationID", stationID+"");         
       
       if(checkInternetConnection()){
    	    	   
		   try {			   
				if(player.isPlaying()){ 
					setSetting("position", player.getCurrentPosition()+"");
					player.stop(); 
				}
			   
				
				// Setting "STOPPED" makes the onPrepared call to playpause take the seek-and-start
				// branch.
				state = "STOPPED";
				player.reset();
				// station_urls is indexed in parallel with stations, so it needs an entry for
				// every station of the category.
				player.setDataSource(station_urls.get(stationID));
				player.prepareAsync();  
				
				//Creating event when player preparation done
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
					 public void onPrepared(MediaPlayer arg0) {	
						 playpause();	
						 sendMsgToActivity("playpause");
					 }		    	
			    });			   
			    
			    				   
			} catch (IllegalArgumentException e) {				
				e.printStackTrace();
			} catch (IllegalStateException e) {				
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		   
       }   	    
    }

	/**
	 * Pauses rather than stops, so the prepared stream can be started again; "STOPPED" makes the
	 * next playpause seek to the saved position first.
	 */
	public void stop(){
		  
		player.pause();
			
		state = "STOPPED";		
	}
	
	public void playpause(){
		
		if(state == "STOPPED"){		
			int position  = Integer.parseInt(getSetting("position", "0"));
			// A saved position at or past the end restarts from 0; for example, a duration of
			// 60000 with a saved 60000 seeks to 0.
			if(position >= player.getDuration()){
				position = 0;
			}
			player.seekTo(position);
			state = "PLAYING";	
			player.start();
			
		}else if(state == "PAUSE"){
			
			state = "PLAYING";	
			player.start();
			
		}else if(state == "PLAYING"){
			state = "PAUSE";
			player.pause();
		}
		
		// Saves the position after every toggle for the next "STOPPED" start.
		setSetting("position", player.getCurrentPosition()+"");
			
	}
	
	public void next(){
		// Wraps past the last station to 0 and reloads, matching the activity's own index change.
		if(stationID < stations.size()-1)
			stationID++;
		else
			stationID = 0;
		
	   loadStation(stationID);		
	}
	
	public void back(){
		if(stationID > 0)
			stationID--;
		else
			stationID = stations.size() - 1;
		loadStation(stationID);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(serviceReceiver);				
		player.release();
	}	
	
	/**
	 * Sends only the ACTION extra; the activity's receiver reads nothing else.
	 */
	private void sendMsgToActivity(String msg){    	    
   	 Intent new_intent = new Intent();
   	 new_intent.putExtra("ACTION",msg);
   	 new_intent.setAction(ACTION_STRING_ACTIVITY);
   	 sendBroadcast(new_intent);
	}
	
	
	/* ******************* SHARED PREFERENCES ***************/	
	public void setSetting(String key, String value){		    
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
		XmlPullParser xpp = getResources().getXml(R.xml.stations);
		
		stations.clear();
		station_files.clear();
		station_urls.clear();		

		String elemName="";
		String lastStartTag="";
		String elemtext="";
		int stationCount = 0;
		int catFound = 0;		
		 
		try { 
			xpp.next();
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            if (eventType == XmlPullParser.START_TAG) {
	            	elemName = xpp.getName();
	            	if(elemName.equals(category)) catFound = 1;
	            	lastStartTag = elemName;
	            } 
	            if (eventType == XmlPullParser.TEXT) {
	            	elemtext = xpp.getText();
	            	
	            	if((lastStartTag.equals("title")) && catFound==1) typeName = elemtext;
	            	if((lastStartTag.equals("station")) && catFound==1) {stations.add(elemtext);stationCount++;}
	            	if((lastStartTag.equals("file")) && catFound==1) station_files.add(elemtext);	            		            	
	            	if((lastStartTag.equals("url")) && catFound==1) station_urls.add(elemtext);	            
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
	
	public boolean checkInternetConnection() {
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists, is available and is connected.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {

			return true;
		} else {
			return false;
		}
	}
	
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Both extras must be present; the activity's sendMsgToService always sets VALUE.
			String ACTION = intent.getExtras().getString("ACTION").toString();
			String VALUE = intent.getExtras().getString("VALUE").toString();
			
			if(ACTION.equals("playpause")){	
				playpause();						
			}else if(ACTION.equals("next")) {
				next();
			}else if(ACTION.equals("back")) {
				back();
			}else if(ACTION.equals("stop")) {
				stop();
			}else if(ACTION.equals("loadStation")) {	
				// VALUE carries the new category; the list is reparsed and playback resumes at
				// that category's saved station.
				stationType = VALUE;
				HOST = URL;		   
				HOST += "/"+stationType+"/";
				
				getStations(stationType);
				
				stationID = Integer.parseInt(getSetting(stationType +"_stationID", "0"));
				loadStation(stationID);				
			}else if(ACTION.equals("getStatus")) {		
								
				// Answers only while playing; otherwise the activity gets no reply.
				if(player.isPlaying()){ 
					sendMsgToActivity("playpause");	
				}	
				
			}else if(ACTION.equals("exiting")) {		
	
				// While playing, only the screen closes. Otherwise the activity gets "exitAll",
				// which stops this service, and the player is released here.
				if(player.isPlaying()){  		   			  				   
	 			   sendMsgToActivity("exitPlayer");	 			    
	 		   }else{
	 			   sendMsgToActivity("exitAll");
	 			  player.reset();
		   		  player.release();
	 		   }				
			}else if(ACTION.equals("quit")) {	
   			   // Echoes "quit" so the activity stops this service and finishes, then releases the
   			   // player.
   			   sendMsgToActivity("quit");  			   		    
	 		   player.reset();
	   		   player.release();			   
			}		
		}			
	};


}
