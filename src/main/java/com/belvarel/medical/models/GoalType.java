/*
 * Gives the goal kind of interest its type key and the layouts for the add screen and for a plain
 * and checked grid cell.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

public class GoalType implements InterestType {
    @Override
    public String getType() {
        return "goal";
    }

    @Override
    public int getRootLayout() {
        return R.layout.add_goal;
    }

    @Override
    public int getGridLayout() {
        return R.layout.goal_square;
    }

    @Override
    public int getGridLayoutChecked() {
        return R.layout.goal_checked;
    }
}
