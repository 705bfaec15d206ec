/*
 * Checks ActivityManager's list of running services to tell whether given services of one package
 * are active. Both methods fetch the whole list by passing Integer.MAX_VALUE as the limit, match
 * on package name and class name, and share no state.
 */
package com.app.realtimetracker;

import android.app.ActivityManager;
import android.content.Context;

import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class Service_Manager {
	private final static String Tag = "RTT_ServiceManager";
	
	public static boolean isServiceRunning(Context context, String spackage, String servicename){
		Logger.i(Tag,"Checking if service "+servicename+" is running",false);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		boolean isServiceFound = false;
		for (int i = 0; i < services.size(); i++) {
		    String pn = services.get(i).service.getPackageName();
		    if(spackage.equals(pn)){
		    	
		       String sn = services.get(i).service.getClassName();
		       if(servicename.equals(sn)){
		    	   // A match counts only when its started flag is set, so a service that is only
		    	   // bound reports as not running; the loop stops at the first match either way.
		    	   if(services.get(i).started==true) isServiceFound=true;
		    	   break;
		       }
		    }
		}
		Logger.i(Tag,"Service "+servicename+" was"+(isServiceFound==true?"":" not")+" running",false);
		return isServiceFound;
	}
	
	/**
	 * Returns the names from servicearr that appear as running services of spackage, in the order
	 * of the running list; unlike isServiceRunning it does not look at the started flag.
	 */
	public static ArrayList<String> getRunningServices(Context context, String spackage, String[] servicearr){
		ArrayList<String> runnings = new ArrayList<String>();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < services.size(); i++) {
		    for (int y = 0; y < servicearr.length; y++) {
		    	String pn = services.get(i).service.getPackageName();
			    if(spackage.equals(pn)){
			    	
			       String sn = services.get(i).service.getClassName();
			       if(servicearr[y].equals(sn)){
			    	   runnings.add(servicearr[y]);
			    	   break;
			       }
			    }
			}
		    
		}
		return runnings;
	}
}
