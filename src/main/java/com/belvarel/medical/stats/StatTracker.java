/*
 * Sends analytics events to Mixpanel through static helpers that all end in one private track
 * method. Each public overload turns resource ids into strings and packs optional properties into
 * a JSONObject, then calls track(Context, String, JSONObject), which asks getTracker for the
 * shared MixpanelAPI instance. getTracker checks the stored tracking-disabled flag first. On its
 * first successful call it creates the client, registers the bundle id as a super property, and
 * identifies the profile by ANDROID_ID, adding MAC and IP addresses. Static fields hold the client
 * and the opt-out state for the whole process.
 */
package com.belvarel.medical.stats;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A class to handle our stat tracking events to mixpanel
 * 
 * 
 */

public class StatTracker {

    /**
     * Created once by getTracker and reused for every later event in the process.
     */
    private static MixpanelAPI mMixpanel;
    private static String[] androidIdBlacklist = new String[]{ };

    /**
     * Opt-out state set inside getTracker; once it is true, track no longer calls getTracker, so
     * clearing the stored flag has no effect until the process restarts.
     */
    private static boolean doNotTrack = false;
    private static String androidId;

    private StatTracker()
    {
        //Hide constructor to make this a utility class
    }

    /**
     * Get the Mixpanel tracker
     *
     * @param context - android context.
     * 
     * @return Mixpanel tracker object
     */
    private static MixpanelAPI getTracker(Context context) {

        // Rereads the stored flag on each call, so a disable written by disable_stats takes effect
        // the next time an event is tracked.
        doNotTrack = (new SharedPersistence(context)).isTrackingDisabled();

        if (doNotTrack) {
            return null;
        }

        androidId =
                Settings.Secure
                        .getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

        // A matching ANDROID_ID marks the device as opted out for the rest of the process.
        for (String bl : androidIdBlacklist)
            if (bl.equals(androidId)) {
                doNotTrack = true;
                Log.d("STATTRACKER", "DONOTTRACK");
                return null;
            }

        try {
            // Everything in this block runs only on the first call that gets here; later calls
            // return the cached client without touching profile properties.
            if (mMixpanel == null) {
                mMixpanel =
                        MixpanelAPI.getInstance(context,
                            context.getString(R.string.mixpanel_token));

                String androidId =
                        Settings.Secure
                                .getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                JSONObject p = new JSONObject();
                p.put("bundle", context.getString(R.string.bundle_id)); // Bundle id

                // Super properties are attached to every event this client sends, and the "Once"
                // variant does not overwrite a bundle value that is already registered.
                mMixpanel.registerSuperPropertiesOnce(p);

                MixpanelAPI.People people = mMixpanel.getPeople();

                // The profile is keyed by ANDROID_ID, read into a local variable that shadows the
                // static field of the same name.
                people.identify(androidId);
                people.initPushHandling("YOUR_PUSH_SENDER_ID");

                Log.d("STATTRACKER", androidId);

                // Failures while reading interfaces are swallowed, so the client is still
                // returned, just without these profile fields.
                try {
                    List<NetworkInterface> interfaces =
                            Collections
                                    .list(NetworkInterface
                                            .getNetworkInterfaces());
                    for (NetworkInterface intf : interfaces) {
                        List<InetAddress> addrs =
                                Collections.list(intf.getInetAddresses());
                        byte[] macAddr = intf.getHardwareAddress();

                        if (macAddr != null) {
                            StringBuilder macS = new StringBuilder();
                            for (byte b : macAddr) {
                                if (macS.length() > 0) macS.append(':');
                                // Masking with 0xff turns a signed byte such as -1 into 255 before
                                // formatting, so the bytes {0x0A, 0xFF} become "0A:FF".
                                macS.append(String.format("%02X", b & 0xff));
                            }
                            // Set for every interface that has a hardware address, so the value
                            // that stays on the profile comes from the last such interface
                            // enumerated.
                            people.set("mac_add", macS.toString()); // mix: Mac
                                                               // address
                                                               // profile
                                                               // property
                        }

                        for (InetAddress addr : addrs) {
                            if (!addr.isLoopbackAddress()) {
                                String sAddr = addr.getHostAddress();
                                // Overwritten for each non-loopback address, so the last one
                                // enumerated, IPv4 or IPv6, is the one kept.
                                people.set("ip_address", sAddr); // mix: IP
                                                                 // address
                                                                 // primary
                            }
                        }
                    }
                } catch (java.lang.RuntimeException re) {
                } catch (Exception ex) {
                }

            }

            return mMixpanel;
        } catch (Exception e) {
            // Any failure while creating or configuring the client yields null instead of an
            // exception.
            return null;
        }
    }

    private static void track(Context context, String eventName, JSONObject propertyObject) {
        if (!doNotTrack) {
            try {
                MixpanelAPI mixpanel = StatTracker.getTracker(context);
                // When getTracker returns null this call throws, and the catch below prints the
                // stack trace, so no event is sent and nothing reaches the caller.
                mixpanel.track(eventName, propertyObject);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    public static void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    public static void track(Context context, int eventNameId) {
        track(context, eventNameId, null);
    }

    /**
     * Resolves the event name from a string resource, so the name Mixpanel receives is whatever
     * text that resource holds.
     */
    public static void track(Context context, int eventNameId, JSONObject propertyObject) {
        track(context, context.getString(eventNameId), propertyObject);
    }

    public static void track_task(Context context, int eventNameId, String taskName) {
        JSONObject propertyObject = new JSONObject();
        try {
            // The property key is the text of R.string.track_task; a JSON failure is only printed,
            // and the event is still sent.
            propertyObject.put(context.getString(R.string.track_task), taskName);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        track(context, eventNameId, propertyObject);
    }

    public static void track_task(Context context, int eventNameId, int taskNameId) {
        track_task(context, eventNameId, context.getString(taskNameId));
    }

    public static void track_value(Context context, int eventNameId, String propertyName,
            Object value) {
        JSONObject propertyObject = new JSONObject();
        try {
            propertyObject.put(propertyName, value);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        track(context, eventNameId, propertyObject);
    }

    public static void track_value(Context context, int eventNameId, int propertyNameId,
            Object value) {
        track_value(context, eventNameId, context.getString(propertyNameId), value);
    }

    public static void track_values(Context context, int eventNameId, int propertyNameId1,
            Object value1, int propertyNameId2, Object value2) {
        JSONObject propertyObject = new JSONObject();
        try {
            // A failing put skips any put after it, and the event still goes out with the
            // properties added so far.
            propertyObject.put(context.getString(propertyNameId1), value1);
            propertyObject.put(context.getString(propertyNameId2), value2);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        track(context, eventNameId, propertyObject);
    }

    public static void track_value_with_task(Context context, int eventNameId, String taskName,
            int propertyNameId, Object value) {
        // Stores the task name under the same R.string.track_task key that track_task uses, so
        // both kinds of event share one task property name.
        track_values(context, eventNameId, R.string.track_task, taskName, propertyNameId, value);
    }

    /**
     * Disable stat tracking for the app
     * 
     * @param context
     */
    public static void disable_stats(Context context) {
        (new SharedPersistence(context)).setTrackingDisabled(true);
    }
}
