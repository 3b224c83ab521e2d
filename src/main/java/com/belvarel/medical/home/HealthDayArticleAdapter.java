/*
 * Supplies the rows and the section header for a list of HealthDay articles. Each row shows a
 * resized feature image, an HTML headline and blurb, and the posting time as a relative phrase.
 * getView reuses recycled rows and overwrites every field, so no earlier content remains.
 * getHeaderView returns either an empty View or a prompt whose touch runs a CustomAction, chosen
 * from a resource flag, the stored user id and the news-personalization setting.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.app.ui.SectionedListAdapter;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.HealthDayArticle;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.utils.FuzzyDateFormatter;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HealthDayArticleAdapter extends BaseAdapter implements
    SectionedListAdapter.SectionAdapter {


  private final Activity mActivity;
  /**
   * The list is held as passed in, not copied, so count and items follow any later change to it.
   */
  private final ArrayList<HealthDayArticle> mHealthDayArticles;

  public HealthDayArticleAdapter(Activity activity,
      ArrayList<HealthDayArticle> healthDayArticles) {
    mActivity = activity;
    mHealthDayArticles = healthDayArticles;
  }

  @Override public int getCount() {
    return mHealthDayArticles.size();
  }

  @Override public Object getItem(int position) {
    return mHealthDayArticles.get(position);
  }

  /**
   * The position doubles as the id, so ids are not stable when the list changes.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Each call tags the row with a new CustomAction that carries a fresh NewsArticleFragment, for
   * code that reads the tag back.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    HealthDayArticle item = mHealthDayArticles.get(position);

    {
      CustomAction ca = new CustomAction();
      ca.setFragment(new NewsArticleFragment());

      if (convertView == null) {
        convertView = LayoutInflater.from(mActivity).inflate(R.layout.healthday_item, null);
      }

      if (convertView == null) {
        return null;
      }

      /*
       * Initializing up the Views and its values.
       */

      TextView headline = (TextView) convertView.findViewById(R.id.headline);
      TextView description = (TextView) convertView.findViewById(R.id.description);
      TextView date = (TextView) convertView.findViewById(R.id.date);
      ImageView image = (ImageView)convertView.findViewById(R.id.image);

      // Ion loads the image into the view at 192 by 256 with center crop, and shows the
      // transparent drawable both while loading and on error.
      Ion.with(image)
              .resize(192, 256)
              .centerCrop()
              .placeholder(R.drawable.transparent_48)
              .error(R.drawable.transparent_48)
              .load(item.getFeatureImage());

      String str;

      str = item.getHeadline();
      // An empty headline or blurb clears the view, so a recycled row drops its earlier
      // text.
      if (str != null && str.length() > 0) {
        headline.setText(Html.fromHtml(str));
      } else {
        headline.setText("");
      }

      str = item.getPostedAt();
      // Single-letter fields also accept unpadded numbers. The text is parsed as US Eastern
      // time.
      SimpleDateFormat format = new SimpleDateFormat("y-M-d'T'H:m:s", Locale.ENGLISH);
      format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
      try {
        // The posting time is compared with the current Calendar by FuzzyDateFormatter to give a
        // relative phrase. If parsing fails, str still holds the raw posted text, and that is
        // shown instead.
        final Date myData = format.parse(str);
        Calendar aDateCal = Calendar.getInstance();
        aDateCal.setTime(myData);
        aDateCal.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        FuzzyDateFormatter fuzzyDateFormatter =
            new FuzzyDateFormatter(Calendar.getInstance(), mActivity);
        String formattedDate = fuzzyDateFormatter.timeAgo(aDateCal);
        str = formattedDate;
      } catch (ParseException e) {
        e.printStackTrace();
      }
      date.setText(str);

      str = item.getBlurb();
      if (str != null && str.length() > 0) {
        description.setText(Html.fromHtml(str));
      } else {
        description.setText("");
      }

      convertView.setTag(ca);
    }
    return convertView;
  }

  /**
   * An empty View is the fallback: it is returned when HealthDay is disabled, when the inflated
   * view is null, or when news is already personalized.
   */
  @Override public View getHeaderView(View convertView, ViewGroup parent) {
    View headerView = new View(mActivity);

    TextView v = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.personalize_healthday_article,
        null);
    if (v != null) {
      if (mActivity.getResources().getBoolean(R.bool.enable_health_day)) {
        CustomAction ca = new CustomAction();
        final SharedPersistence persistence = Constants.getPersistence(mActivity);
        final String userId = persistence.getUserID();
        // A user id longer than four characters selects the personalize prompt, or no header if
        // news is already personalized. A shorter id, such as an empty one, selects the connect
        // prompt, which opens FirstLaunchActivity with PERSONALIZE_NEWS set to true.
        if (userId.length() > 4) {
          if (persistence.isNewsPersonalized()) {
            v = null;
          } else {
            ca.setTitle(mActivity.getString(R.string.personalize_your_health_news));
            ca.setIntent(new Intent(mActivity, PersonalizeNewsActivity.class));
          }
        } else {
          ca.setTitle(mActivity.getString(R.string.connect_with));
          ca.setIntent(new Intent(mActivity, FirstLaunchActivity.class).putExtra(
              "PERSONALIZE_NEWS", true));
        }

        if (v != null) {
          v.setText(ca.getTitle());
          v.setTag(ca);
          // The action runs on ACTION_DOWN and consumes that event; any other action returns
          // false.
          v.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
              if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CustomAction.performCustomAction(mActivity, (CustomAction) v.getTag());
                return true;
              }
              return false;
            }
          });
          headerView = v;
        }
      }
    }

    return headerView;
  }
}
