/*
 * Turns connectivity-change broadcasts into a Message for the app's shared handler in
 * IMAppManager. The message's data bundle carries the CHECK_NETWORK_STATE type value under the key
 * "Type", and any other broadcast action is ignored.
 */
package com.galrevel.cimon.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galrevel.cimon.singleton.IMAppManager;

public class IMNetworkStateReceiver extends BroadcastReceiver{
	private String action;
	
	public void onReceive(Context context, Intent intent)
	{
		try{
			 action = intent.getAction();
			 
			 if(action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
			 {
				Bundle bndMessage 	= new Bundle();
				bndMessage.putInt("Type", IMAppManager.MessageType.CHECK_NETWORK_STATE.value());
							
				Message msg = Message.obtain();
				msg.setData(bndMessage);
							    				
				// If no handler has been set, the message is dropped, so network changes that
				// happen before then are not reported.
				if(IMAppManager._HANDLER != null)
					IMAppManager._HANDLER.sendMessage(msg);
			 }			
		}
		catch(Exception e)
		{
			Log.e("IMNetworkStateReceiver::onReceive",e.getMessage());
		}
	}
}
