/*
 * Builds lists of CustomAction menu items, either from several parallel string and typed arrays or
 * from a JSON raw resource. For the array form, each entry of the launcher array becomes a web URI
 * intent, an Activity intent, a Fragment instance or a MenuStrategy instance, according to what
 * the string names. The overloads pass 0 for an absent subtext or icon array, and the main method
 * picks a CustomAction constructor by which of those are present. The icon TypedArray is kept in a
 * static field between calls and recycled before the next one is obtained.
 */
package com.belvarel.medical.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Log;

import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.models.CustomAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * A MenuConflater is a static inflater class that renders a list of CustomAction objects from string array resources.
 * One string array is responsible for the name of a menu item and a second for menu subtext.
 */
public class MenuConflater {

    /**
     * Held between calls so the previous array can be recycled when a new one is obtained.
     */
    private static TypedArray hospitalMenuIcon;

    public static List<CustomAction> inflateFromResources(Context context, int key_array, int subtext_array, int activity_array, int activity_tracking_array, int icon_array){
        Resources res = context.getResources();
        List<CustomAction> mHospitalMenuList = new ArrayList<CustomAction>();

        // The arrays are read by the same index i, so the subtext, launcher, tracker and icon
        // arrays need at least as many entries as this key array.
        String [] mHospitalMenu = res.getStringArray(key_array);                                                                //The hospital menu items
        String [] mHospitalMenuSubtext = subtext_array != 0 ? res.getStringArray(subtext_array) : new String[0];                //The hospital menu subtext
        String [] mHospitalMenuActivity = res.getStringArray(activity_array);
        String [] mHospitalMenuTracker = res.getStringArray(activity_tracking_array);
        // Recycling happens before the next array is obtained; drawables taken from the old array
        // by an earlier call are not affected.
        if (hospitalMenuIcon != null) hospitalMenuIcon.recycle();
        hospitalMenuIcon = icon_array != 0 ? res.obtainTypedArray(icon_array) : null;                                       //The hospital menu icon

        //Build a CustomAction for each menu item with its launcher, subtext, icon and tracker
        for(int i=0;i<mHospitalMenu.length;i++){
            Intent intent = null;
            Fragment fragment = null;
            MenuStrategy strategy = null;
            // An empty launcher string leaves intent, fragment and strategy null, and the item is
            // still added.
            if(!"".equals(mHospitalMenuActivity[i])) {
                try {
                    Uri launchUri = Uri.parse(mHospitalMenuActivity[i]);
                    String launchScheme = launchUri.getScheme();
                    // Any string with a scheme, such as http:, opens in WebViewerActivity with
                    // that URI as its data; a string without one is treated as a class name.
                    if (launchScheme != null) {
                        intent = new Intent(context, WebViewerActivity.class).setData(launchUri);

                    } else {
                        // An unknown class or a failed newInstance is caught below, and the item
                        // is added with no launcher.
                        Class<?> launchClass = Class.forName(mHospitalMenuActivity[i]);
                        if (Activity.class.isAssignableFrom(launchClass)) {
                            intent = new Intent(context, Class.forName(mHospitalMenuActivity[i]));
                        } else if (Fragment.class.isAssignableFrom(launchClass)) {
                            fragment = (Fragment) launchClass.newInstance();
                        } else if (MenuStrategy.class.isAssignableFrom(launchClass)) {
                            strategy = (MenuStrategy) launchClass.newInstance();
                        } else {
                            Log.w("MenuConflater", String.format("Unable to register launcher for %s, Launcher must be an Activity, Fragment, or Absolute URI. ", mHospitalMenuActivity[i]));
                        }
                    }
                } catch (Exception e) { e.printStackTrace();  }
            }

            // Only the second and third conditions can be true together with the first false, so
            // exactly one of the four constructors runs for each item.
            if(hospitalMenuIcon != null && subtext_array !=0 ){
                mHospitalMenuList.add(new CustomAction(mHospitalMenu[i], mHospitalMenuSubtext[i], hospitalMenuIcon.getDrawable(i)
                        , intent,fragment,strategy,mHospitalMenuTracker[i]));
            }else if(hospitalMenuIcon != null && subtext_array == 0){
                mHospitalMenuList.add(new CustomAction(mHospitalMenu[i],hospitalMenuIcon.getDrawable(i),
                        intent,fragment,strategy,mHospitalMenuTracker[i]));
            }
            else if(subtext_array != 0 && hospitalMenuIcon==null){
                mHospitalMenuList.add(new CustomAction(mHospitalMenu[i],mHospitalMenuSubtext[i],null,intent
                        ,fragment,strategy,mHospitalMenuTracker[i]));
            }
            else{
                // Neither icon nor subtext: the icon argument is null.
                mHospitalMenuList.add(new CustomAction(mHospitalMenu[i], null, intent, fragment, strategy, mHospitalMenuTracker[i]));
            }
        }//Done adding all the hospital menu items

        return mHospitalMenuList;
    }

    public static List<CustomAction> inflateFromResources(Context context, int key_array, int activity_array, int activity_tracking_array, int icon_array){
        // Passing 0 for subtext_array selects the constructors that take no subtext.
        return inflateFromResources(context, key_array, 0, activity_array, activity_tracking_array, icon_array);
    }

    public static List<CustomAction> inflateFromResourcesWithNoIcon(Context context, int key_array, int subtext_array,int activity_array,int activity_tracking_array){
        return inflateFromResources(context, key_array, subtext_array, activity_array, activity_tracking_array, 0);
    }

    public static List<CustomAction> inflateFromResourcesWithNoIconAndNoSubtext(Context context, int key_array,int activity_array,int activity_tracking_array){
        return inflateFromResources(context, key_array, 0, activity_array, activity_tracking_array, 0);
    }

    public static List<CustomAction> inflateFromJsonResource(Context context, int resource_id) {
        Resources res = context.getResources();

        InputStream jsonInputStream = res.openRawResource(resource_id);
        InputStreamReader jsonStreamReader = new InputStreamReader(jsonInputStream);

        try {
            // Reads the whole stream only to log it; reset() is then needed so Gson can read the
            // JSON again from the start.
            Log.v("MENU_CONFLATE_IS", IOUtils.toString(jsonInputStream));
            jsonInputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //only fields annotated with @Expose are read
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Parses a top-level JSON array into CustomAction objects.
        CustomAction[] actions = gson.fromJson(jsonStreamReader,CustomAction[].class);
        IOUtils.closeQuietly(jsonStreamReader);
        // After parsing, each action resolves its icon and its launch action using the context.
        for (CustomAction action : actions) {
            action.adaptIcon(context);
            action.adaptAction(context);
        }
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove items.
        return Arrays.asList(actions);
    }
}
