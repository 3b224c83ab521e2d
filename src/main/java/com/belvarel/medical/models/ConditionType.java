package com.belvarel.medical.models;

import com.belvarel.medical.R;

/**
 * Interest type "condition", with its own layouts for the add screen and for plain and checked
 * grid cells.
 */
public class ConditionType implements InterestType {
    @Override
    public String getType() {
        return "condition";
    }

    @Override
    public int getRootLayout() {
        return R.layout.add_conditions;
    }

    @Override
    public int getGridLayout() {
        return R.layout.condition_square;
    }

    @Override
    public int getGridLayoutChecked() {
        return R.layout.condition_checked;
    }
}
