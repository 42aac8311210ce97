/*
 * Reports which of a list of package names are installed, as a JSON array of booleans in input
 * order. NativeCheckAppListInstalled fetches the installed-package list once from the current
 * Unity activity's PackageManager, matches each id against it and serialises the flags with
 * ConvertBoolArrayToJsonString. NativeCheckAppInstalled wraps one id in a one-element array and
 * maps the null that signals empty input or failure to "".
 */
package com.renririo.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class InstalledApplicationsChecker 
{
	//-------------------------------------------------------------------------------
	public static String NativeCheckAppInstalled(String applicationID)
	{	
		// Gives "[true]" or "[false]"; a null id gives "[false]", since equals(null) never
		// matches.
		String[] priloshnia = new String[1];
		priloshnia[0] = applicationID;
		
		String result  = NativeCheckAppListInstalled(priloshnia);
		if (result == null)
		{
			return "";
			
		}else{
			
			return result;
		}
	}
	
	//=================================================================
	private static String ConvertBoolArrayToJsonString(boolean[] values) {
		String l_array = "[";
		        // Built by hand: {true,false} becomes "[true,false]" and an empty array "[]".
		        for (int i = 0; i < values.length; i++) {
		            if (i != 0) {
		                l_array = l_array + ",";
		            }
		            
		            boolean v = values[i];
		            l_array = l_array + String.valueOf(v).toLowerCase();
		        }
		    l_array += "]";
		    
		    return l_array;
	}
	

	//-------------------------------------------------------------------------------
	public static String NativeCheckAppListInstalled(String[] applicationIDs)
	{	           
		try
		{
			            
	        if(applicationIDs == null || applicationIDs.length == 0)
	        {
	        	return null;
	        }
	        
	        
	        // Entries start false, so ids not found, or a null package list, stay false.
	        boolean[] outCheckResults = new boolean[applicationIDs.length];
	        
	        Context context = UnityPlayer.currentActivity;
        
	        Intent allAppsIntent = new Intent(Intent.ACTION_MAIN, null);
	        allAppsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        
	        final PackageManager pkgManager = context.getPackageManager();
	        // Under Android's package-visibility rules this list may omit packages the app cannot
	        // see, which then report false.
	        List<PackageInfo> pkgList = pkgManager.getInstalledPackages(0);
	        if (pkgList != null)
	        {
		        for (int i = 0; i < applicationIDs.length; i++)
		        {
		        	// Each id scans the whole list until its first match; duplicate ids each get
		        	// their own entry.
		        	for (PackageInfo packageInfo : pkgList)
		        	{
		       	
		        		if (packageInfo.packageName.equals(applicationIDs[i]))
		        		{
		        			outCheckResults[i] = true;
		        			break;
		        		}
		        	}
		        }
	        
	        }
	        
	        
	        String jsoned = ConvertBoolArrayToJsonString(outCheckResults);
	              
	        Log.i("Application installed", " installedApps: " + jsoned);
	        return jsoned;
	        
		}catch(Exception e)
		{
	        Log.e("Application installed", e.getStackTrace().toString() + "  " + e.getMessage());
	        Log.e("Application installed", " return null !!!!");
	        return null;
		}
        
	}
}
