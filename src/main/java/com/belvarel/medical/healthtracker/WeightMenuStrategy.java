/*
 * Opens the weight tracker for a menu action. The given activity serves both as the context for
 * both preference stores and as the starter of the chosen screen.
 */
package com.belvarel.medical.healthtracker;

import android.app.Activity;
import android.content.Intent;

import com.belvarel.medical.tracker.myweight.home.MainScreenActivity;
import com.belvarel.medical.tracker.myweight.preferences.SettingsPreferences;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.settings.MyGoalActivity;
import com.belvarel.medical.tracker.myweight.settings.SettingActivity;
import com.belvarel.medical.utils.MenuStrategy;

public class WeightMenuStrategy implements MenuStrategy {

    @Override
    public void execute(Activity activity) {
        WeightPreferences weightPreferences = new WeightPreferences(activity);
        // When the weight store reads a current weight of 0, every field is first copied from
        // SettingsPreferences, so the flags checked below reflect the copied values.
        if(weightPreferences.getCurrentWeight() == 0 || weightPreferences.getCurrentWeight() == 0.0f){
            SettingsPreferences settingsPreferences = new SettingsPreferences(activity);
            weightPreferences.saveApplicationStartDate(settingsPreferences.getApplicationStartDate());
            weightPreferences.saveStartDate(settingsPreferences.getStartDate());
            weightPreferences.saveCalorie(settingsPreferences.isCalorieSet());
            weightPreferences.saveSettings(settingsPreferences.isSettingsSet());
            weightPreferences.setCurrentWeight(settingsPreferences.getCurrentWeight());
            weightPreferences.setDateOfBirth(settingsPreferences.getDateOfBirth());
            weightPreferences.setGoalWeight(settingsPreferences.getGoalWeight());
            // Height goes into the weight store as a string, made by concatenation.
            weightPreferences.setHeight("" + settingsPreferences.getHeight());
            weightPreferences.setMyActivity(settingsPreferences.getMyActivity());
            weightPreferences.setMyPlan(settingsPreferences.getMyPlan());
            weightPreferences.setMyPlanType(settingsPreferences.getMyPlanType());
            weightPreferences.setMySound(settingsPreferences.getMySound());
            weightPreferences.setSex(settingsPreferences.getSex());
            weightPreferences.setUnits(settingsPreferences.getUnits());
        }
        // Settings set opens MainScreenActivity, else calorie set opens SettingActivity, else
        // MyGoalActivity. Example: settings false and calorie false after copying, so
        // MyGoalActivity opens.
        if(weightPreferences.isSettingsSet()) {
            activity.startActivity(new Intent(activity, MainScreenActivity.class));
        }else if(weightPreferences.isCalorieSet()) {
            activity.startActivity(new Intent(activity, SettingActivity.class));
        }else {
            activity.startActivity(new Intent(activity, MyGoalActivity.class));
        }
    }
}
