package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the SimonVT android-numberpicker backport (net.simonvt.numberpicker.NumberPicker),
 * which is not served here: the framework's NumberPicker, usable from layouts, with the backport's
 * listener type that names this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : new android.widget.NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                        listener.onValueChange(NumberPicker.this, oldVal, newVal);
                    }
                });
    }
}
