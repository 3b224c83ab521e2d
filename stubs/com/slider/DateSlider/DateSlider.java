package com.slider.DateSlider;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Stand-in for the DateSlider day picker (com.slider.DateSlider), which is not served here. Instead
 * of a sliding strip of days it shows the chosen day on a button; the button opens the framework's
 * DatePickerDialog. The listener hears of the first day once the fragment is in place, and of every
 * day picked after that.
 */
public class DateSlider extends Fragment {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    protected OnDateSetListener onDateSetListener;
    protected Calendar mTime;
    private Button mDayButton;

    public DateSlider() {
        this(null, null, Calendar.getInstance());
    }

    public DateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        onDateSetListener = listener;
        mTime = (Calendar) initialTime.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDayButton = new Button(inflater.getContext());
        mDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mTime.set(year, month, dayOfMonth);
                        dateChanged();
                    }
                }, mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return mDayButton;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateChanged();
    }

    private void dateChanged() {
        mDayButton.setText(DateFormat.getDateInstance(DateFormat.FULL).format(mTime.getTime()));
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, (Calendar) mTime.clone());
        }
    }
}
