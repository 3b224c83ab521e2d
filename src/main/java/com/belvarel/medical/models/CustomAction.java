/*
 * Models one menu entry, built in code or read from JSON, and launches it. JSON-bound entries hold
 * only strings. adaptIcon and adaptAction must be called with a Context before use: they turn the
 * icon name into a drawable and the action string into an Intent, Fragment or MenuStrategy.
 * performCustomAction then records the metric tag and runs one target. A fragment wins over an
 * intent, and either wins over a menu strategy.
 */
package com.belvarel.medical.models;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.MenuStrategy;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomAction {

    @SerializedName("android_icon") @Expose
    private String iconName;
    @SerializedName("android_action") @Expose
    private String action;
    @SerializedName("metric_tag") @Expose
    private String tracker;
    @Expose
    private String title;
    @Expose
    private String subText;
    private Drawable drawable;
    /**
     * Drawable resource id; 0 or below means none.
     */
    private int icon;
    private Intent intent;
    private Fragment fragment;
    private MenuStrategy menuStrategy;

    public CustomAction() {
        // Used in conjunction with Gson.fromJson
    }

    /**
     * Every constructor goes through initDefault. Those taking a Drawable pass icon 0, so
     * getDrawable(Context) never loads a resource for them.
     */
    public CustomAction(String title, int icon, Intent intent, String tracker) {
        initDefault(title, icon, null, tracker);
        setIntent(intent);
    }

    public CustomAction(String title, Drawable drawable, Intent intent, Fragment fragment, String tracker) {
        initDefault(title, 0, drawable, tracker);
        setIntent(intent);
        setFragment(fragment);
    }

    public CustomAction(String title, int icon, Fragment fragment, String tracker) {
        initDefault(title, icon, null, tracker);
        setFragment(fragment);
    }

    public CustomAction(String title, Drawable drawable, Fragment fragment, String tracker) {
        initDefault(title, 0, drawable, tracker);
        setFragment(fragment);
    }

    public CustomAction(String title, Drawable drawable, Intent intent, Fragment fragment, MenuStrategy menuStrategy, String tracker) {
        initDefault(title, 0, drawable, tracker);
        setIntent(intent);
        setFragment(fragment);
        setMenuStrategy(menuStrategy);
    }

    public CustomAction(String title, String subTitle, Drawable drawable, Intent intent, Fragment fragment, MenuStrategy menuStrategy, String tracker) {
        initDefault(title, 0, drawable, tracker);
        setSubText(subTitle);
        setIntent(intent);
        setFragment(fragment);
        setMenuStrategy(menuStrategy);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getTracker() {
        return tracker;
    }

    public void setTracker(String tracker) {
        this.tracker = tracker;
    }

    public MenuStrategy getMenuStrategy() {
        return menuStrategy;
    }

    public void setMenuStrategy(MenuStrategy menuStrategy) {
        this.menuStrategy = menuStrategy;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }
    public String getSubText() {
        return subText;
    }

    private void initDefault(String title, int icon, Drawable drawable, String tracker) {
        setTitle(title);
        setIcon(icon);
        setTracker(tracker);
        setDrawable(drawable);
    }

    /**
     * Returns the cached drawable, or loads and caches it from the icon resource id when none is
     * cached. Returns null when there is neither. Bounds are reset to the intrinsic size on every
     * call, so the result always has a size before it is drawn.
     */
    public Drawable getDrawable(Context context) {
        if (getDrawable() == null) {
            if (getIcon() > 0) {
                setDrawable(context.getResources().getDrawable(getIcon()));
            } else {
                return null;
            }
        }

        getDrawable().setBounds(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        return getDrawable();
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getIdentifier returns 0 when this package has no drawable with that name; then drawable is
     * left unchanged. icon is never set here, so only the cached drawable carries the result.
     */
    public void adaptIcon(Context context) {
        if (iconName != null) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("drawable/" + iconName, "drawable", context.getPackageName());
            if (id != 0) {
                drawable = resources.getDrawable(id);
            }
        }

    }

    /**
     * An action with a URI scheme opens WebViewerActivity with that URI as data. Without a scheme,
     * the action is loaded as a class name: an Activity becomes an Intent, and a Fragment or
     * MenuStrategy is created through its no-arg constructor.
     */
    public void adaptAction(Context context) {
        if (action != null && !"".equals(action)) {
            try {
                Uri uri = Uri.parse(action);
                String scheme = uri.getScheme();
                if (scheme != null) {
                    intent = new Intent(context, WebViewerActivity.class).setData(uri);
                } else {

                    // A fully qualified class name has no colon, so getScheme returns null and
                    // this branch runs.
                    Class<Activity> fromClass = Activity.class;
                    Class<?> toClass = Class.forName(action);
                    if (fromClass.isAssignableFrom(toClass)) {
                        intent = new Intent(context, Class.forName(action));
                    } else if (Fragment.class.isAssignableFrom(toClass)) {
                        fragment = (Fragment)toClass.newInstance();
                    } else if (MenuStrategy.class.isAssignableFrom(toClass)) {
                        menuStrategy = (MenuStrategy)toClass.newInstance();
                    } else {
                        Log.w("MenuConflater", String.format("Unable to register launcher for %s, Launcher must be an Activity, Fragment, or Absolute URI. ", action));
                    }
                }
            } catch (Exception e) {
                // A class that cannot be found or created is printed and swallowed, so the entry
                // keeps no target and performCustomAction only tracks it.
                e.printStackTrace();
            }
        }
    }

    public static void performCustomAction(Activity activity, CustomAction item) {
        if (item.getTracker() != null && !"".equalsIgnoreCase(item.getTracker())) {
            StatTracker.track(activity, item.getTracker());
        }

        // The intent runs only when no fragment is set, and it is started for a result with the
        // refresh request code.
        if ((item.getFragment() == null) && (item.getIntent() != null)) {
            activity.startActivityForResult(item.getIntent(), Constants.RESULT_CODE_REFRESH_ACTIVITY);
        } else if (item.getFragment() != null) {
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).setLastFragmentId(item.getFragment().getId());
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, item.getFragment());
            // The transaction is named after the title on the back stack, so Back restores the
            // previous content.
            ft.addToBackStack(item.getTitle());
            ft.commit();
        } else if (item.getMenuStrategy() != null) {
            item.getMenuStrategy().execute(activity);
        }
    }
}
