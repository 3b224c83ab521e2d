/*
 * Binds RssItem rows for the news list and reuses inflated rows through a ViewHolder stored as the
 * view's tag. Each row shows the unescaped title, the publish date and the description rendered as
 * HTML. When the description holds an img tag with a matching src, Ion loads that picture into the
 * row.
 */
package com.belvarel.medical.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.rss.RssItem;
import com.belvarel.medical.utils.DateConversion;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

class LatestNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * holder and rssItem are overwritten on every getView call and keep nothing between rows.
	 */
	private ViewHolder holder;
	private RssItem rssItem;
	private List<RssItem> rssItems;
	private Context context;

	public LatestNewsAdapter(Context context, ArrayList<RssItem> rssItems) {
		mInflater = LayoutInflater.from(context);
		this.rssItems = rssItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return rssItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rssItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		rssItem = rssItems.get(position);
		
		// A new row gets a new holder; a recycled row brings its holder back from the tag.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.latest_news_list, null);
			
			if (convertView != null) {
		        holder = new ViewHolder();
		        holder.newsTitle = (TextView)convertView.findViewById(R.id.newsTitle);
		        holder.newsAbstract = (TextView)convertView.findViewById(R.id.newsInfo);
		        holder.newsImage = (ImageView)convertView.findViewById(R.id.newsImage);
		        convertView.setTag(holder);
		    } else {
		        return null;
		    }
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

        holder.newsTitle.setText(StringEscapeUtils.unescapeHtml(rssItem.getTitle()));
        String description = StringEscapeUtils.unescapeHtml(rssItem.getDescription());

		
		// With no publish date the calendar keeps the current time, so today's date is shown.
		Calendar calendar = Calendar.getInstance();
		Date pubDate = rssItem.getPubDate();
		if (pubDate != null)
			calendar.setTime(pubDate);
        
		////////////////////////////////////////////
		//
		// get the date
		//
        holder.newsAbstract.setText(Html.fromHtml("<em style='color:#999'>" + DateConversion.calendarToStringWithSlash(calendar) + " - </em>" + description));
        
        
		///////////////////////////////////////////
		//
		// make Ion ping a image 
		//
		// check for the tag like <img and if so parse it
		ImageView iView = (ImageView) holder.newsImage;
		int imgStart = description.indexOf("<img");
		// indexOf gives -1 when there is no tag; an image at the very start is at 0.
		if(imgStart >= 0) {
			int imgEnd = description.indexOf(">", imgStart);
			if(imgEnd > 0) {
				// Searching from imgStart means the '>' is found after it; the substring stops
				// just before the '>'.
				String iTag = description.substring(imgStart, imgEnd);
				if(iTag.length() > 0) {						
					 // Group 1 captures a quoted src ending in jpg, png, gif or jpeg, in all lower
					 // or all upper case, and a space must come before src. For example, the text
					 // <img src='pic.JPG' width=10 gives pic.JPG.
					 Pattern p = Pattern.compile(".*img.* src=[\"']([^\"']*\\.(?:jpg|png|gif|jpeg|JPG|PNG|GIF|JPEG))[\"'].*");
					 Matcher m = p.matcher(iTag);
					 
					 if(m.matches() && m.groupCount() > 0) {
						 String source = m.group(1);
						 // The picture is resized to 128 by 128 and center-cropped, and the blog
						 // drawable shows while it loads or if it fails.
						 Ion.with(iView)
							 .resize(128, 128).centerCrop()
							 .placeholder(R.drawable.blog)
							 .error(R.drawable.blog)
							 .animateLoad(android.R.anim.fade_in)
							 .load(source);
					 }
				}
			}
		}
			    
		return convertView;
	}

	private static class ViewHolder {
        private TextView newsTitle;
        private TextView newsAbstract;
        private ImageView newsImage;
    }
}
