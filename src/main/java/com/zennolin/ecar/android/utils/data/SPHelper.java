/*
 * Static helpers that read and write string and boolean values in the private "Friend_cache"
 * SharedPreferences file. Every method reopens that file from the given Context, so callers share
 * one store without holding any state here.
 */
package com.zennolin.ecar.android.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

		public static String GetValueByKey(Context context,String key) {
			
			SharedPreferences prefs = context.getSharedPreferences("Friend_cache", context.MODE_PRIVATE);
			// A key that is absent reads as "" rather than null.
			String val=prefs.getString(key, "");
			return val;			
			
		}
		public static Boolean GetBooleanValueByKey(Context context,String key) {
			
			SharedPreferences prefs = context.getSharedPreferences("Friend_cache", context.MODE_PRIVATE);
			// An absent flag reads as true, so unset options behave as enabled.
			Boolean val=prefs.getBoolean(key, true);
			return val;			
			
		}

		public static boolean PutValue(Context context,String key,String val){
			
			SharedPreferences settings = context.getSharedPreferences("Friend_cache", context.MODE_PRIVATE);

			   
			 // commit() writes synchronously and returns whether the write succeeded, which is
			 // passed straight back to the caller.
			 return settings.edit().putString(key, val).commit();
			          
			        
		}
		
		public static  SharedPreferences.Editor GetEdit(Context context){
			
			SharedPreferences settings = context.getSharedPreferences("Friend_cache", context.MODE_PRIVATE);
			 
			 // Nothing is saved until the caller commits or applies this editor.
			 return settings.edit();
			          
			        
		}
		
		
		/**
		 * Results keep the order and length of the key array, with "" for absent keys; an empty
		 * key array gives an empty result.
		 */
		public static String[] GetValueByKey(Context context,String[] key) {
		
			 SharedPreferences prefs = context.getSharedPreferences("Friend_cache", context.MODE_PRIVATE);
			 
			
			 int i=0;
			 
			 String[] vals=new String[key.length];
			 
			 for (String k : key) {
				
				 vals[i++]=prefs.getString(k, "");
				 
			 }	
			 
			
			 
			 return vals;		
			 
			 

			
		}


	   
	
	
}
