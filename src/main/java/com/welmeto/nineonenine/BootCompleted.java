/*
 * Receiver that tests whether a broadcast's action is the boot-completed action, ignoring case; a
 * null action throws inside the try and the catch silently absorbs it.
 */
package com.welmeto.nineonenine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleted extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
	
			if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
			 
			}
			
		}
		catch (Exception e) {
		}
		
	}

}
