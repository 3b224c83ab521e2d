/*
 * Binds each PhysicianSummary in one list to a row inflated from the given layout. Each row shows
 * the name, degree, a membership note, a description built from specialties and practices, and a
 * photo that Ion loads asynchronously. Rows are recycled through a ViewHolder kept in the view's
 * tag, so the views are looked up only when a row is first inflated. The constructor stores the
 * caller's list itself, so counts and items read that list.
 */
package com.belvarel.medical.physician;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * An Adapter to display physician list items.
 */
public class PhysicianListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private int rowResID;
    private List<PhysicianSummary> list;
    private Context mContext;

    public PhysicianListAdapter(Context context, int rowResID, ArrayList<PhysicianSummary> sidebarObjects) {
        mInflater = LayoutInflater.from(context);
        this.rowResID =rowResID;
        this.list = sidebarObjects;
        mContext = context;
    }


    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so ids identify rows only within this list.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PhysicianSummary physicianSummary = list.get(position);
        ViewHolder holder;

        // A recycled row reuses the holder found in its tag; only a new row is inflated and has
        // its views looked up.
        if (convertView == null) {
            convertView = mInflater.inflate(rowResID, null);
            if (convertView == null) return null;
            holder = new ViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            holder.degree = (TextView)convertView.findViewById(R.id.degree);
            holder.memberText = (TextView)convertView.findViewById(R.id.member);
            holder.descriptionText = (TextView)convertView.findViewById(R.id.descriptionText);
            holder.imageView = (ImageView)convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last name is defaulted to empty; the first name is passed to the format as is.
        String thisLastName =physicianSummary.last_name==null?"": physicianSummary.last_name;
        String thisName = String.format(mContext.getString(R.string.physician_list_format), physicianSummary.first_name, thisLastName);
        // The formatted name is parsed as HTML, so markup in the format string renders.
        holder.nameText.setText(Html.fromHtml(thisName));

        // strip out "&nbsp;" etc
        Spanned fromHtml = Html.fromHtml(" ");
        if (physicianSummary.practices != null) {
            // Practices are unescaped first so entities like "&nbsp;" are turned into characters
            // before HTML parsing.
            fromHtml = Html.fromHtml( StringEscapeUtils.unescapeHtml(physicianSummary.practices));
        }
        if (physicianSummary.specialties != null) {
            // Concatenating the Spanned keeps only its text, which is parsed again. For example,
            // specialties "Cardiology" and practices "A&amp;B" become "Cardiology<br />A&B", shown
            // on two lines.
            fromHtml = Html.fromHtml( physicianSummary.specialties +  "<br />" + fromHtml);
        }
        holder.descriptionText.setText( fromHtml  );

        holder.degree.setText(physicianSummary.degree);
        // The membership is shown in bold after a dash only for members, and is cleared otherwise
        // so a recycled row does not keep the previous row's text.
        if (physicianSummary.isAtlanticMedicalGroupMember()){
            holder.memberText.setText(Html.fromHtml(String.format(" -  <strong>%s</strong>", physicianSummary.membership)));
        } else {
            holder.memberText.setText("");
        }
        ImageView iView= holder.imageView;
        // Visibility is reset for reused rows. The photo is cropped to 128×128, and the default
        // photo shows while it loads and if loading fails.
        holder.imageView.setVisibility(View.VISIBLE);
        Ion.with(iView).
                resize(128,128).
                centerCrop().
                error(R.drawable.default_doctor_photo).
                placeholder(R.drawable.default_doctor_photo).
                load(physicianSummary.image_url);
        return convertView;
    }

    private static class ViewHolder{
        private TextView nameText, descriptionText, degree, memberText;
        private ImageView imageView;
    }
}
