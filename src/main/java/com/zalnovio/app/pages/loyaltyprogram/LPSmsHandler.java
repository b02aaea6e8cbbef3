/*
 * Listens for incoming SMS and pulls a code out of messages sent from a given set of service
 * numbers. registerSmsReceiver stores the numbers and the callback, then registers the receiver
 * for the SMS_RECEIVED broadcast. For each broadcast, every PDU is decoded and messages from other
 * senders are skipped. The first accepted message whose body holds a bracketed part passes that
 * text to the callback. unRegisterSmsReceiver removes the receiver, and hasPermission checks
 * whether the manifest requests a given permission.
 */
package com.zalnovio.app.pages.loyaltyprogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.services.CallBack;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LPSmsHandler {

	private ArrayList<String> mSMSServicePhoneNumbers;
	private CallBack<String> mCallback;
	private boolean mRegistered = false;

	private boolean validateOriginatingAddress(SmsMessage message) {
		
		// Only messages sent from one of the service phone numbers are accepted
		String address = message.getOriginatingAddress();
		if (address == null || mSMSServicePhoneNumbers == null) {
			return false;
		}
		for (String number : mSMSServicePhoneNumbers) {
			// PhoneNumberUtils.compare matches loosely, so differently formatted forms of the same
			// number are accepted; null entries in the list are skipped.
			if (number != null && PhoneNumberUtils.compare(number, address)) {
				return true;
			}
		}
		return false;
	}
	
	private final BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {	
		private String TAG = getClass().getSimpleName();
	    public void onReceive(Context context, Intent intent) {
	        // Get SMS
	        Bundle bundle = intent.getExtras();

	        if (bundle != null) {
	            // The pdus extra holds one raw PDU per received message part.
	            Object[] pdusObj = (Object[]) bundle.get("pdus");
	            SmsMessage[] messages = new SmsMessage[pdusObj.length];
	            for (int i = 0; i < messages.length; i++) {
	                messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
	                
	                messages[i].getOriginatingAddress();
	                
	                // validate sms source
	                if (!validateOriginatingAddress(messages[i])){
	                	continue;
	                }
	                
	                String messageBody = messages[i].getMessageBody().toString();
	                
	                // the code is the text between the first pair of square brackets
	                Pattern p = Pattern.compile("\\[(.*?)\\]");
	                Matcher matcher = p.matcher(messageBody);
	                
	                // The lazy group stops at the first closing bracket: "Code [AB12] or [X]"
	                // gives AB12, and "[]" gives an empty code. The break means later messages in
	                // the same broadcast are not examined.
	                if(matcher.find()){
	                	String code = matcher.group(1);
	                	mCallback.success(code);
	                	break;
	                } 
	            }
	        }
	    }
	};
	
	public void registerSmsReceiver(Context context, ArrayList<String> servicePhoneNumbers, CallBack<String> callback){
		mSMSServicePhoneNumbers = servicePhoneNumbers;
		mCallback = callback;
		// The numbers and callback must be set before registering, because onReceive reads them as
		// soon as a message arrives.
		context.registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		mRegistered = true;
	}

	public void unRegisterSmsReceiver(Context context){
		// Unregister sms reciver 
		if (context != null && mSmsReceiver != null && mRegistered ){
			try{
				// Any exception here, for instance from a receiver the context no longer has
				// registered, is swallowed.
				context.unregisterReceiver(mSmsReceiver);
			}catch(Exception e){}
		}
	}

	/**
	 * Checks only whether the manifest requests the permission, not whether it was granted; any
	 * lookup failure is logged and yields false.
	 */
	public boolean hasPermission(Context context, String permission) {
		boolean hasPermission = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageInfo != null && packageInfo.requestedPermissions != null) {
				for (String p : packageInfo.requestedPermissions) {
					if (p.equals(permission)) {
						hasPermission = true;
						break;
				}
			}
		}
		} catch (Exception ex) {
			Utils.Log.e(this.getClass().getSimpleName(), ex.getMessage());
		}
		return hasPermission;
	}

}
