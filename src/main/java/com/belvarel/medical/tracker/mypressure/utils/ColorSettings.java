/*
 * Picks a text color for a systolic or diastolic reading shown on a dark background, using three
 * bands: outside the normal range, a border band inside it, and the rest.
 */
package com.belvarel.medical.tracker.mypressure.utils;

import android.graphics.Color;

public class ColorSettings
{
    //Returns the color for a systolic (tag 1) or diastolic (tag 2) value on a dark background
    public static int setColorForDarkBg(int value, int tag)
    {
        int selectedValue = value;
        int color;

        if(tag == 1) {

            // Systolic values outside 85–139 get the first parsed color, 121–139 and 85–89 get the
            // second, and 90–120 get white; for example 150 gives the first, 130 the second and
            // 100 white.
            if (!(selectedValue >= 85 && selectedValue <= 139)) {
                color = Color.parseColor("#FF3939");
            } else if ((selectedValue >= 121 && selectedValue <= 139) || (selectedValue >= 85 && selectedValue <= 89)) {
                color = Color.parseColor("#FEB405");
            } else {
                color = Color.WHITE;
            }
        }
        else if(tag == 2){
            // Diastolic values outside 55–89 get the first color, 55–60 and 81–89 get the second,
            // and 61–80 get white; for example 95 gives the first, 85 the second and 70 white.
            if(!(selectedValue >= 55 && selectedValue <= 89)){
                color = Color.parseColor("#FF3939");
            }
            else if ((selectedValue >= 55 && selectedValue <= 60) || (selectedValue >= 81 && selectedValue <= 89)) {
                color = Color.parseColor("#FEB405");
            }
            else{
                color = Color.WHITE;
            }
        }
        else{
            // Any tag other than 1 or 2 gives white without looking at the value.
            color = Color.WHITE;
        }

        return color;
    }

}
