/*
 * Turns a list of article sections into list rows. Each row shows the section title, the section
 * HTML rewritten so that unordered lists render as bullet paragraphs, and a media strip built from
 * the section's images, previews and videos. Every getView call inflates a fresh row and ignores
 * the recycled view, so each row's media strip is built from scratch. Tapping an image starts
 * ImageViewerActivity and tapping a video button starts VideoViewerActivity, each with the media
 * URI as the intent data.
 */
package com.belvarel.medical.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.app.ui.ImageViewerActivity;
import com.belvarel.app.ui.VideoViewerActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthLibraryArticleImage;
import com.belvarel.medical.models.HealthLibraryArticleMedia;
import com.belvarel.medical.models.HealthLibraryArticleSection;
import com.belvarel.medical.models.HealthLibraryArticleVideo;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class HealthLibraryArticleAdapter extends BaseAdapter {
  /**
   * Held by reference, not copied, and read on every getCount and getView call, so later changes
   * to the caller's list show once the adapter is notified.
   */
  private final ArrayList<HealthLibraryArticleSection> mSections;
  private final Context mContext;
  private final LayoutInflater mLayoutInflater;

  public HealthLibraryArticleAdapter(Context context, ArrayList<HealthLibraryArticleSection> sections) {
    mContext = context;
    mSections = sections;
    mLayoutInflater = LayoutInflater.from(context);
  }

  @Override public int getCount() {
    return mSections.size();
  }


  @Override
  public Object getItem(int i) {
    return mSections.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Positions double as ids, so an id only names the same section while the list order stays
    // unchanged.
    return i;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    // Inflated against viewGroup for its layout params but not attached (false); the recycled view
    // argument is never reused.
    View myrowview = mLayoutInflater.inflate(R.layout.article_section, viewGroup, false);
    final HealthLibraryArticleSection section = mSections.get(position);

    assert myrowview != null;
    TextView sectionTitle = (TextView) myrowview.findViewById(R.id.title);
    TextView sectionDescription = (TextView) myrowview.findViewById(R.id.description);
    final ViewGroup media = (ViewGroup) myrowview.findViewById(R.id.media);

    sectionTitle.setText(section.getTitle());

    // Html.fromHtml() has no list support, so list items become bullet paragraphs
    String sectionhtml = (section.getHtml());

    // The replacements must run in this order, because <li><div> has to collapse before <li> is
    // rewritten or that pattern would no longer match. For example <ul><li><div>A</div></li></ul>
    // becomes <div><li><div>A</div></li></div>, then <div><li>A</li></div>, then <div><p> •
    // A</p></div>.
    sectionhtml = sectionhtml.replace("<ul>", "<div>");
    sectionhtml = sectionhtml.replace("</ul>", "</div>");
    sectionhtml = sectionhtml.replace("<li><div>", "<li>");
    sectionhtml = sectionhtml.replace("</div></li>", "</li>");
    sectionhtml = sectionhtml.replace("<li>", "<p> \u2022 ");
    sectionhtml = sectionhtml.replace("</li>", "</p>");

    final ArrayList<HealthLibraryArticleMedia> medias = section.getMedia();
    if (medias != null) {
      for (HealthLibraryArticleMedia m : medias) {
        List<HealthLibraryArticleImage> images = m.getImages();
        if (images != null) {
          // Only entries with a non-null, non-empty URI get a view added. Ion loads the image into
          // it asynchronously, and the click handler captures that entry's final uri.
          for (HealthLibraryArticleImage img : images) {
            final ImageView image = new ImageView(mContext);
            if ( (img != null) ) {
              final String uri = img.getUri();
              if (uri != null && uri.length() > 0) {
                Ion.with(image).load(uri);
                image.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ImageViewerActivity.class).setData(Uri.parse(uri)));
                  }
                });
                media.addView(image);
              }
            }
          }
        }
        List<HealthLibraryArticleImage> previews = m.getPreviews();
        if (previews != null) {
          // Previews are loaded the same way as images but get no click handler.
          for (HealthLibraryArticleImage prev : previews) {
            final ImageView preview = new ImageView(mContext);
            if (prev != null) {
              final String uri = prev.getUri();
              if (uri != null && uri.length() > 0) {
                Ion.with(preview).load(uri);
                media.addView(preview);
              }
            }
          }
        }
        List<HealthLibraryArticleVideo> vids = m.getVideos();
        if (vids != null) {
          for (HealthLibraryArticleVideo v : vids) {
            // Inflated with no parent, because the button is only added to the media group further
            // down.
            final Button button = (Button) mLayoutInflater.inflate(R.layout.video_button, null);
            if (v != null && (button != null) ) {
              final String uri = v.getUri();
              if (uri != null && uri.length() > 0) {
                // The format string's placeholder receives the video's alt text.
                button.setText(String.format(mContext.getString(R.string.view_video_format), v.getAlt()));
                button.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, VideoViewerActivity.class).setData(Uri.parse(uri)));
                  }
                });
                media.addView(button);
              }
            }
          }
        }
      }
    }
    // The rewritten HTML, not the raw section HTML, is what gets rendered.
    sectionDescription.setText(Html.fromHtml(sectionhtml));

    return myrowview;
  }
}
