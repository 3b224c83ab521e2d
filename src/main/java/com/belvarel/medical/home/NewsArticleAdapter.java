/*
 * Binds NewsArticle items to list rows and supplies a section header. For each row it builds a
 * CustomAction for what a tap should do and stores it as the row's tag. The choice is an in-app
 * article fragment when the body is over 20 characters, otherwise a web viewer for the URL,
 * otherwise a fragment built from a subhead over 20 characters, otherwise a toast. The header
 * offers news personalization or sign-in, depending on the stored user ID, and runs its action on
 * touch down.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.ui.SectionedListAdapter;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.NewsArticle;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.utils.MenuStrategy;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Health Day list adapter
 */
public class NewsArticleAdapter extends BaseAdapter implements SectionedListAdapter.SectionAdapter
{
    private final ArrayList<NewsArticle> newsArticles;
    private final Activity mActivity;

    public NewsArticleAdapter(Activity activity, ArrayList<NewsArticle> articles)
    {
        mActivity = activity;
        newsArticles = articles;
    }

    @Override
    public int getCount()
    {
        return newsArticles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return newsArticles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View item = null;

        NewsArticle newsArticle = newsArticles.get(position);
        CustomAction article = new CustomAction();

        newsArticle.getChannel();
        String url = newsArticle.getUrl();

        // For example, a 21-character body opens in-app, while a 20-character body falls through
        // to the URL check.
        if (newsArticle.getBody() != null && newsArticle.getBody().length()  > 20)
        {
            // A new fragment is created on every bind, including rebinding while the list scrolls.
            NewsArticleFragment fragment = new NewsArticleFragment();
            fragment.setArticle(newsArticle);
            article.setFragment(fragment);
        }
        else if (url != null)
        {
            article.setIntent(
                    new Intent(mActivity, WebViewerActivity.class).setData(Uri.parse(url)));
        }
        else if (newsArticle.getSubhead() != null && newsArticle.getSubhead().length() > 20)
        {
            // The subhead is copied into the article model itself, so later binds of the same
            // article take the first branch instead.
            newsArticle.setBody(newsArticle.getSubhead());
            NewsArticleFragment fragment = new NewsArticleFragment();
            fragment.setArticle(newsArticle);
            article.setFragment(fragment);
        }
        else
        {
            article.setMenuStrategy(new MenuStrategy()
            {
                @Override
                public void execute(Activity activity)
                {
                    Toast.makeText(activity, "No further data to display", Toast.LENGTH_LONG).show();
                }
            });
        }

        // A recycled row is reused as is, so every field below must be set or cleared on each
        // bind.
        if (convertView == null)
        {
            item = LayoutInflater.from(mActivity).inflate(R.layout.healthday_item, null);
        }
        else
        {
            item = convertView;
        }

        if (item == null) return null;

        TextView headline = (TextView) item.findViewById(R.id.headline);
        TextView description = (TextView) item.findViewById(R.id.description);
        ImageView image = (ImageView) item.findViewById(R.id.image);

        String imageUrl = newsArticle.getImage();

        if (imageUrl != null && imageUrl.length() > 0)
        {
            // Ion loads the image into this ImageView asynchronously, resized to 192 by 256 and
            // then centre-cropped. A transparent drawable is shown both while loading and on
            // error.
            Ion.with(image).resize(192, 256).centerCrop().placeholder(R.drawable.transparent_48)
                    .error(R.drawable.transparent_48).load(imageUrl);

            image.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE lets the text take the image's space. Visibility is set on both paths because a
            // recycled row keeps the previous state.
            image.setVisibility(View.GONE);
        }

        String head = newsArticle.getHeadline();

        if (head != null && head.length() > 0)
        {
            headline.setText(Html.fromHtml(head));
        }
        else
        {
            // Clearing the text is needed, or a recycled row would show an earlier headline.
            headline.setText(R.string.empty);
        }

        String desc;

        if (newsArticle.getChannel() != null && newsArticle.getSubhead() != null)
        {
            // Html.fromHtml renders the entity as an em dash. For example, channel "Health" with
            // subhead "Sleep tips" shows "Health—Sleep tips". If either value is missing, the
            // description is blank.
            desc = newsArticle.getChannel() + "&mdash;" + newsArticle.getSubhead();
            description.setText(Html.fromHtml(desc));
        }
        else
        {
            description.setText(R.string.empty);
        }

        // The tag carries the action chosen above for whoever handles row clicks.
        item.setTag(article);

        return item;
    }

    /**
     * convertView is ignored, and the header layout is inflated anew on every call.
     */
    @Override
    public View getHeaderView(View convertView, ViewGroup parent)
    {
        View item = null;
        TextView currentItem = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.personalize_healthday_article,
                null);

        if (currentItem != null && mActivity.getResources().getBoolean(R.bool.enable_health_day))
        {
            CustomAction personalizeAction = new CustomAction();
            SharedPersistence sp = Constants.getPersistence(mActivity);
            String userID = sp.getUserID();

            // A stored user ID longer than 4 characters is taken as signed in. Any shorter ID
            // leads to the first-launch sign-in flow.
            if (userID.length() > 4)
            {
                // Once news is personalized, the header is an empty view rather than null.
                if (sp.isNewsPersonalized()) return new View(mActivity);

                personalizeAction.setTitle(mActivity.getString(R.string.personalize_your_health_news));
                personalizeAction.setIntent(new Intent(mActivity, PersonalizeNewsActivity.class));
            }
            else
            {
                personalizeAction.setTitle(mActivity.getString(R.string.connect_with));
                // This extra tells the first-launch screen that it was opened to personalize news.
                personalizeAction.setIntent(new Intent(mActivity, FirstLaunchActivity.class).putExtra(
                        "PERSONALIZE_NEWS", true));
            }

            currentItem.setText(personalizeAction.getTitle());
            currentItem.setTag(personalizeAction);
            currentItem.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The action runs on press, not release, and the event is consumed. Every
                    // other touch action is left unhandled.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    {
                        CustomAction.performCustomAction(mActivity, (CustomAction) v.getTag());
                        return true;
                    }

                    return false;
                }
            });

            item = currentItem;
        }

        // Even when the header is disabled or inflation fails, a blank view is returned, so this
        // method never returns null.
        if (item == null) item = new View(mActivity);

        return item;
    }
}
