package com.obdaro.android;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This utility class is intended to be an endpoint
 * for all static functions, variables and helper methods
 * that the rest of the application deems useful
 *
 * Much of this is used to collect phone information and attach it to web service calls
 */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();
	private static String APP_VERSION = null;
	private static String PHONE_UNIQUE_ID = null,
		PHONE_UNIQUE_ID_MD5 = null;
	private static String APP_LINK_ID = null;

	//private constructor prevents others from instantiating this class
	private Utils(){}

	/**
	 * Lowercase hex MD5 of the string's bytes in the platform default charset. It is left-padded
	 * with zeros to 32 characters because BigInteger drops leading zeros, so a digest starting
	 * 0x0a gives "0a…" not "a…". Null input, or no MD5 provider, returns null.
	 */
	public static String md5(String string){
		String result = null;
		if(string == null){
			result = null;
		}else{
			MessageDigest m;
			try {
				m = MessageDigest.getInstance("MD5");
			    m.reset();
			    m.update(string.getBytes());
			    byte[] digest = m.digest();
			    // Signum 1 keeps the value positive so no minus sign appears in the hex.
			    BigInteger bigInt = new BigInteger(1, digest);
			    result = bigInt.toString(16);
			    while(result.length() < 32){
			    	result = "0" + result;
			    }
			} catch (NoSuchAlgorithmException e) {
				Log.d(TAG, "No MD5 algorithm");
				result = null;
			}
		}
		return result;
	}

	///////////////////////////////////////////
	//                                       //
	// CACHING FUNCTIONS FOR PHONE VARIABLES //
	//                                       //
	///////////////////////////////////////////

	/**
	 * Cache things that don't change
	 */
	public static void cachePhoneProperties(Context ctx){
		//Build up our application version
		setAppVersion(ctx);

		// Must run before setMD5UniquePhoneId, which hashes PHONE_UNIQUE_ID.
		setUniquePhoneId(ctx.getContentResolver());
		setMD5UniquePhoneId();

		setUniqueRunId();
	}

	public static String getAppVersion(){
		return APP_VERSION;
	}

	////////////////////
	//SETTER FUNCTIONS//
	////////////////////

	private static void setAppVersion(Context context){
		try {
			APP_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
		} catch (Exception e) {
			// The version is "Unknown" when package info cannot be read.
			APP_VERSION = "Unknown";
		}
	}

	private static void setUniqueRunId(){
		//phone id
		//current time
		//md5 it
		md5(getUniquePhoneId() + System.currentTimeMillis());
	}

	private static String getOSVersion(){
		return Build.VERSION.RELEASE;
	}

	private static String getPhoneModel(){
		return Build.MODEL;
	}

	public static String getUniquePhoneId(){
		return PHONE_UNIQUE_ID;
	}

	/**
	 * A null resolver leaves the previous id in place. A missing ANDROID_ID falls back to
	 * "EMULATOR".
	 */
	private static void setUniquePhoneId(ContentResolver contentResolver){
		if(contentResolver != null){
			PHONE_UNIQUE_ID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
	        if(PHONE_UNIQUE_ID == null){
	        	PHONE_UNIQUE_ID = "EMULATOR";
	        }
		}
	}
	private static void setMD5UniquePhoneId(){
		// The id sent is the hash of "ANDROID_" plus the raw id, never the raw id itself. If the
		// id was never set, "ANDROID_null" is hashed.
		PHONE_UNIQUE_ID_MD5 = Utils.md5("ANDROID_" + PHONE_UNIQUE_ID);
	}

	public static String getLinkId(){
		return APP_LINK_ID;
	}

	/**
	 * Apply our phone parameters to the web service call using the full length parameters
	 */
	public static void applyPhoneParams(HTTPWebServiceUrl url){
		applyPhoneParams(url, false);
	}

	/**
	 * Applies the phone parameters, using the short parameter names when shortMode is set
	 */
	private static void applyPhoneParams(HTTPWebServiceUrl url, boolean shortMode){
		// The phone id keeps its long name in both modes.
		if(!shortMode){
			url.addParam(UtilConstants.WS_PARAM_PHONE_TYPE, UtilConstants.PHONE_TYPE_ANDROID);
			url.addParam(UtilConstants.WS_PARAM_PHONE_VERSION, getOSVersion());
			url.addParam(UtilConstants.WS_PARAM_PHONE_DESCRIPTION, getPhoneModel());
			url.addParam(UtilConstants.WS_PARAM_PHONE_ID, PHONE_UNIQUE_ID_MD5);
		}else{
			url.addParam(UtilConstants.WS_SHORT_PARAM_PHONE_TYPE, UtilConstants.PHONE_TYPE_ANDROID);
			url.addParam(UtilConstants.WS_SHORT_PARAM_PHONE_VERSION, getOSVersion());
			url.addParam(UtilConstants.WS_SHORT_PARAM_PHONE_DESCRIPTION, getPhoneModel());
			url.addParam(UtilConstants.WS_PARAM_PHONE_ID, PHONE_UNIQUE_ID_MD5);
		}
	}
}
