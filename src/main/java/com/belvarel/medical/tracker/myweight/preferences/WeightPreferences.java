/*
 * Stores the weight tracker's profile and setup flags in the private preference file
 * "WEIGHT_SHARED_PREFERENCE", one key per value. Each setter puts one key on a shared editor and
 * commits synchronously; each getter returns a fixed default when the key is absent.
 * ActivitiesActivity writes the activity index here. CalorieBudgetActivity reads birth date, sex,
 * activity, current weight and the settings flag, and sets the calorie flag when its Done step
 * completes.
 */
package com.belvarel.medical.tracker.myweight.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvarel.medical.R;

public class WeightPreferences {

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private Context context;
	
	public WeightPreferences(Context context) {
		this.context = context;
		// This file is separate from "SHARED_PREFERENCE" used by SettingsPreferences, even though
		// the key names are the same.
		mPreferences = this.context.getSharedPreferences("WEIGHT_SHARED_PREFERENCE", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}
	
	/**
	 * Returns the saved weight units, "US" when none are saved.
	 */
	public String getUnits() {
		return mPreferences.getString("WEIGHT_UNITS", "US");
	}
	
	/**
	 * Saves the weight units.
	 */
	public void setUnits(String units) {
		mEditor.putString("WEIGHT_UNITS", units);
		mEditor.commit();
	}

	public void saveApplicationStartDate(String date) {
		mEditor.putString("WEIGHT_APPLICATION_START_DATE", date);
		mEditor.commit();
	}
	
	public String getApplicationStartDate() {
		return mPreferences.getString("WEIGHT_APPLICATION_START_DATE", "");
	}

	public void saveStartDate(String date) {
		mEditor.putString("WEIGHT_START_DATE", date);
		mEditor.commit();
	}
	
	public String getStartDate() {
		return mPreferences.getString("WEIGHT_START_DATE", "");
	}
	
	public void setCurrentWeight(float currentWeight) {
		mEditor.putFloat("WEIGHT_START_WEIGHT", currentWeight);
		mEditor.commit();
	}
	
	/**
	 * Returns 0 when no weight is saved; CalorieBudgetActivity inserts this value as the first
	 * WEIGHT_TRACKER row.
	 */
	public float getCurrentWeight() {
		float currentWeight = 0;
		return mPreferences.getFloat("WEIGHT_START_WEIGHT", currentWeight);
	}
	
	public void setGoalWeight(float currentWeight) {
		mEditor.putFloat("WEIGHT_GOAL_WEIGHT", currentWeight);
		mEditor.commit();
	}
	
	public float getGoalWeight() {
		float currentWeight = 0;
		return mPreferences.getFloat("WEIGHT_GOAL_WEIGHT", currentWeight);
	}
	
	/**
	 * CalorieBudgetActivity checks this flag on opening to decide whether to show the calorie
	 * figure straight away.
	 */
	public boolean isSettingsSet() {
		return mPreferences.getBoolean("WEIGHT_IS_SET_SETTINGS", false);
	}
	
	public void saveSettings(boolean status) {
		mEditor.putBoolean("WEIGHT_IS_SET_SETTINGS", status);
		mEditor.commit();
	}
	
	public String getHeight() {
		return mPreferences.getString("WEIGHT_HEIGHT", "");
	}
	
	public void setHeight(String height) {
		mEditor.putString("WEIGHT_HEIGHT", height);
		mEditor.commit();
	}
	
	public int getMyPlan() {
		return mPreferences.getInt("WEIGHT_MY_PLAN", 0);
	}

	public void setMyPlan(int myPlan) {
		mEditor.putInt("WEIGHT_MY_PLAN", myPlan);
		mEditor.commit();
	}
	
	public void setDateOfBirth(String dateOfBirth) {
		mEditor.putString("WEIGHT_DATE_OF_BIRTH", dateOfBirth);
		mEditor.commit();
	}
	
	public String getDateOfBirth() {
		return mPreferences.getString("WEIGHT_DATE_OF_BIRTH", "");
	}
	
	public void setSex(String sex) {
		mEditor.putString("WEIGHT_SEX", sex);
		mEditor.commit();
	}
	
	public String getSex() {
		// A fresh profile gets the first entry of R.array.sex, so the sex label is filled before
		// the user picks one.
		return mPreferences.getString("WEIGHT_SEX", context.getResources().getStringArray(R.array.sex)[0]);
	}
	
	public int getMyActivity() {
		// Both activities use this value as an index into R.array.my_activity, so a stored value
		// must stay within that array's length.
		return mPreferences.getInt("WEIGHT_MY_ACTIVITY", 0);
	}

	public void setMyActivity(int myActivity) {
		mEditor.putInt("WEIGHT_MY_ACTIVITY", myActivity);
		mEditor.commit();
	}
	
	
	public boolean getMySound() {
		return mPreferences.getBoolean("SOUND_FX", true);
	}

	public void setMySound(boolean state) {
		mEditor.putBoolean("SOUND_FX", state);
		mEditor.commit();
	}
	
	public int getMyPlanType() {
	return mPreferences.getInt("WEIGHT_MY_PLAN_TYPE", 1);
	}

	public void setMyPlanType(int type) {
		mEditor.putInt("WEIGHT_MY_PLAN_TYPE", type);
		mEditor.commit();
	}
	
	public boolean isCalorieSet() {
		return mPreferences.getBoolean("WEIGHT_IS_CALORIE_SET", false);
	}
	
	/**
	 * Set to true by CalorieBudgetActivity when Done saves the first weight entry; read through
	 * isCalorieSet.
	 */
	public void saveCalorie(boolean status) {
		mEditor.putBoolean("WEIGHT_IS_CALORIE_SET", status);
		mEditor.commit();
	}
}
