/*
 * Binds each MigraineBean to one list row. The row shows the formatted date and time, and four
 * head-region images tinted by pain level. It also shows a pain-location label and a stress-level
 * label, each coloured by level, plus a summary of duration, symptoms and triggers. Rows reuse
 * cached views through a ViewHolder kept in the view's tag. The data list is swapped through
 * refreshListings, which triggers a rebind.
 */
package com.belvarel.medical.tracker.mymigraines.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.MigraineBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class MainScreenAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<MigraineBean> migraineBeanList;
    private int rowResID;
    /**
     * These fields are overwritten on each getView call, so they only describe the row currently
     * being bound. If a bean's pain level is not MILD, MODERATE or SEVERE, painLevel and the
     * location text colour keep what the previously bound row set.
     */
    private ViewHolder holder;
    private String painLevel, imageName, duration = "";
    private int drawableId;
    /**
     * Holds the lowercased localized region names for the current row, split on "##".
     */
    private String count[];
    private Context context;

    private static class ViewHolder {
        private TextView dateText, timeText, painLocationText, stressLevelText, descriptionText;
        private ImageView backImg, neckImg, faceImg, frontImg;
    }

    /**
     * textViewResourceID is the row layout that gets inflated. The list is stored by reference, so
     * changes made to it outside this class show up here.
     */
    public MainScreenAdapter(Context context, int textViewResourceID, ArrayList<MigraineBean> migraineBeanList) {
        mInflater = LayoutInflater.from(context);
        this.rowResID = textViewResourceID;
        this.migraineBeanList = migraineBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return migraineBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return migraineBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids are not stable across refreshListings.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MigraineBean migraineBean = migraineBeanList.get(position);

        // Inflates and looks up the child views only for new rows. A recycled view already carries
        // its ViewHolder as its tag.
        if (convertView == null) {

            convertView = mInflater.inflate(rowResID, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.backImg = (ImageView) convertView.findViewById(R.id.backImage);
            holder.frontImg = (ImageView) convertView.findViewById(R.id.frontImage);
            holder.neckImg = (ImageView) convertView.findViewById(R.id.neckImage);
            holder.faceImg = (ImageView) convertView.findViewById(R.id.faceImage);
            holder.painLocationText = (TextView) convertView.findViewById(R.id.painlocationText);
            holder.stressLevelText = (TextView) convertView.findViewById(R.id.stressLevelText);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.descriptionText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still shows the previous row's coloured images, so all four regions are
        // reset to gray first. Only the regions present in this bean are recoloured below.
        holder.frontImg.setImageResource(R.drawable.migraine_gray_fhead);
        holder.backImg.setImageResource(R.drawable.migraine_gray_bhead);
        holder.neckImg.setImageResource(R.drawable.migraine_gray_neck);
        holder.faceImg.setImageResource(R.drawable.migraine_gray_face);
        imageName = "";

        // The stored location is digit codes joined by "##", and each code is replaced by its
        // localized name. For example, "1##3" becomes the neck string and the forehead string
        // joined by "##".
        String painLocation = migraineBean.getPainLocation()
                .replace("1", context.getResources().getString(R.string.migraine_neck))
                .replace("2", context.getResources().getString(R.string.migraine_back))
                .replace("3", context.getResources().getString(R.string.migraine_forehead))
                .replace("4", context.getResources().getString(R.string.migraine_face));

        count = painLocation.toLowerCase().split("##");
        if (migraineBean.getPainlevel() == Migraine_Constants.MILD) {
            holder.painLocationText.setTextColor(Color.parseColor("#6CE819"));
            painLevel = context.getResources().getString(R.string.migraine_mild).toLowerCase();
        } else if (migraineBean.getPainlevel() == Migraine_Constants.MODERATE) {
            holder.painLocationText.setTextColor(Color.parseColor("#fdaa5c"));
            painLevel = context.getResources().getString(R.string.migraine_moderate).toLowerCase();
        } else if (migraineBean.getPainlevel() == Migraine_Constants.SEVERE) {
            holder.painLocationText.setTextColor(Color.parseColor("#FF5E5E"));
            painLevel = context.getResources().getString(R.string.migraine_severe).toLowerCase();
        }
        // Each region name that matches a localized region builds a drawable name
        // "migraine_<region>_<level>" and looks it up by name. For example, region forehead with
        // level severe gives migraine_forehead_severe, if those are the lowercased strings.
        // getIdentifier returns 0 when no drawable has that name.
        for (int i = 0; i < count.length; i++) {
            if (count[i].toString().equalsIgnoreCase(context.getResources().getString(R.string.migraine_forehead).toLowerCase())) {
                imageName = "migraine_" + count[i].toString() + "_" + painLevel;
                drawableId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                holder.frontImg.setImageResource(drawableId);
            }
            if (count[i].toString().equalsIgnoreCase(context.getResources().getString(R.string.migraine_back).toLowerCase())) {
                imageName = "migraine_" + count[i].toString() + "_" + painLevel;
                drawableId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                holder.backImg.setImageResource(drawableId);
            }
            if (count[i].toString().equalsIgnoreCase(context.getResources().getString(R.string.migraine_face).toLowerCase())) {
                imageName = "migraine_" + count[i].toString() + "_" + painLevel;
                drawableId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                holder.faceImg.setImageResource(drawableId);
            }
            if (count[i].toString().equalsIgnoreCase(context.getResources().getString(R.string.migraine_neck).toLowerCase())) {
                imageName = "migraine_" + count[i].toString() + "_" + painLevel;
                drawableId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                holder.neckImg.setImageResource(drawableId);
            }
        }
        // Dates are stored as "yyyy-MM-dd HH:mm:ss". They are shown as a long day line and a time
        // such as 3:05PM.
        Calendar date = DateConversion.convertStringToCalendar(migraineBean.getDate(), "yyyy-MM-dd HH:mm:ss");
        holder.dateText.setText(DateConversion.convertCalendarToString(date, "EEEE, MMMM d, yyyy"));
        holder.timeText.setText(DateConversion.convertCalendarToString(date, "h:mmaaa"));
        // With several regions, the label shows the first one uppercased followed by ",...". With
        // one region it shows the name in its original case. An empty location splits to [""] and
        // shows empty text. A location made only of separators splits to an empty array, and the
        // label text is left as it was.
        if (count.length > 1)
            holder.painLocationText.setText(count[0].toString().toUpperCase() + ",...");
        else if (count.length == 1)
            holder.painLocationText.setText(painLocation);

        // Stress uses the same colour per level as pain. The text is the level word followed by
        // the stress-level label.
        if (migraineBean.getStressLevel() == Migraine_Constants.MILD) {
            holder.stressLevelText.setTextColor(Color.parseColor("#6CE819"));
            holder.stressLevelText.setText(context.getString(R.string.migraine_mild) + " " + context.getString(R.string.migraine_stresslevel));
        } else if (migraineBean.getStressLevel() == Migraine_Constants.MODERATE) {
            holder.stressLevelText.setTextColor(Color.parseColor("#fdaa5c"));
            holder.stressLevelText.setText(context.getResources().getString(R.string.migraine_moderate) + " " + context.getString(R.string.migraine_stresslevel));
        } else if (migraineBean.getStressLevel() == Migraine_Constants.SEVERE) {
            holder.stressLevelText.setTextColor(Color.parseColor("#FF5E5E"));
            holder.stressLevelText.setText(context.getResources().getString(R.string.migraine_severe) + " " + context.getString(R.string.migraine_stresslevel));
        }

        // The values "0" and "1" get the singular hour string and anything else gets the plural.
        // For example, "2" becomes "2" plus the hours string.
        if (migraineBean.getPainDuration().equalsIgnoreCase("0") || migraineBean.getPainDuration().equalsIgnoreCase("1"))
            duration = migraineBean.getPainDuration() + " " + context.getString(R.string.hour);
        else
            duration = migraineBean.getPainDuration() + " " + context.getString(R.string.hours);

        // Starts from the duration, then appends symptoms and then triggers, each with "##" turned
        // into ", " and skipped when empty. For example, symptoms "Nausea##Aura" append ", Nausea,
        // Aura".
        String txt = context.getString(R.string.migraine_duration_caps) + ": " + duration;
        if (!migraineBean.getPainSymptoms().equalsIgnoreCase(""))
            txt = txt + ", " + migraineBean.getPainSymptoms().replace("##", ", ");
        if (!migraineBean.getPainTriggers().equalsIgnoreCase(""))
            txt = txt + ", " + migraineBean.getPainTriggers().replace("##", ", ");
        holder.descriptionText.setText(txt);

        return convertView;
    }

    /**
     * Replaces the held list reference and notifies the view so every visible row is rebound.
     */
    public void refreshListings(ArrayList<MigraineBean> migraineBeanList) {
        this.migraineBeanList = migraineBeanList;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the held list itself rather than a copy, so changes the caller makes affect what
     * this adapter shows.
     */
    public ArrayList<MigraineBean> getmigraineBeanList() {
        return migraineBeanList;
    }

}
