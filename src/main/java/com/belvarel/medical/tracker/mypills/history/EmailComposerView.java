/*
 * Builds a plain HTML summary of history entries and passes it as the body of an ACTION_SEND
 * chooser. The one-argument constructor only sets the context, so only the four-argument one gives
 * showMyEmail and getHtmlContent their list, title and filter.
 */
package com.belvarel.medical.tracker.mypills.history;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.HistoryBean;

import java.util.ArrayList;

class EmailComposerView {

	private Context context;
	private ArrayList<HistoryBean> trackerBeanList;
	private String pillTaken;
	private String titleText,filterText;

	EmailComposerView(Context context) {
		this.context = context;
	}

	EmailComposerView(Context context,ArrayList<HistoryBean> trackerBeanList,String title,String filter) {
		this.context = context;
		this.trackerBeanList = trackerBeanList;
		this.titleText = title;
		this.filterText = filter;
	}
	
	void showMyEmail(){
	Intent i = new Intent(Intent.ACTION_SEND);
	i.setType("text/html");
	i.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
	i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.mypills_my_pill_progress));
	// The HTML string is converted to styled text before it goes into the send intent.
	i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(getHtmlContent()));
	context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.share)));	
}
	
	/**
	 * Starts with the title, then the filtered-by text with #1 replaced when the filter is
	 * non-empty. For a non-empty list it appends a header, separator, one row per entry with #1 to
	 * #7 filled in, and a closing separator; an empty list yields only the title part.
	 */
	public String getHtmlContent() {
		String content =  "";
		if(!filterText.equalsIgnoreCase("")){
		content = titleText;
		content += context.getResources().getString(R.string.mypills_filtered_by).replace("#1", filterText);
		}
		else{
		content = titleText; 
		}
		if(trackerBeanList.size()>0){
		content += context.getResources().getString(R.string.mypills_log_table_header);
		content += context.getResources().getString(R.string.mypills_line);
		for (int i = 0; i < trackerBeanList.size(); i++) {
			HistoryBean historyBean = trackerBeanList.get(i);
			String date=historyBean.getReminderDate();
			String pill=historyBean.getPillName();
			String name=historyBean.getPatientName();
			String time=historyBean.getTime();
			String kind=historyBean.getKind();
			String doses=historyBean.getDoses();
			boolean isTaken=historyBean.isTaken();
			// The taken status is written as fixed English words, not resource strings.
			if(isTaken){
				pillTaken ="Taken";
			}
			else if(!isTaken){
				pillTaken ="Not Taken";
			}
			// An empty dose is shown as a dash so that table cell is not left blank.
			if(doses.equalsIgnoreCase("")){
				doses ="-";
			}
			 content += context.getResources().getString(R.string.mypills_log_table_content).replace("#1", date).replace("#2", pill).replace("#3", name).replace("#4", time).replace("#5", kind).replace("#6", doses).replace("#7", pillTaken);
		}
		
		content += context.getResources().getString(R.string.mypills_line);
		}
		return content;
	}

}
