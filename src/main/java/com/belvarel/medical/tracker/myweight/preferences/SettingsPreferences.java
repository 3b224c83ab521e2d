/*
 * Stores the weight tracker's profile values as key-value pairs in the private preference file
 * "SHARED_PREFERENCE": units, weights, height, birth date, sex, activity, plan and sound. Each
 * setter puts one key on a single shared editor and commits at once, so the write is synchronous.
 * Each getter reads one key and falls back to a fixed default. The key names match those of
 * WeightPreferences, but that class opens a different file, so a value saved through one is not
 * read back by the other.
 */
package com.belvarel.medical.tracker.myweight.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvarel.medical.R;

public class SettingsPreferences {
	private SharedPreferences mPreferences;
	/**
	 * Created once in the constructor and reused by every setter; each commit writes whatever has
	 * been put on it so far.
	 */
	private SharedPreferences.Editor mEditor;
	private String versionNumber = null;
	private Context context;
	
	public SettingsPreferences(Context context) {
		this.context = context;
		// The file name picks the storage file, so this instance is separate from the one opened
		// with "WEIGHT_SHARED_PREFERENCE".
		mPreferences = this.context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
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

	public String getApplicationStartDate() {
		return mPreferences.getString("WEIGHT_APPLICATION_START_DATE", "");
	}

	public String getStartDate() {
		return mPreferences.getString("WEIGHT_START_DATE", "");
	}
	
	/**
	 * The current weight is kept under the WEIGHT_START_WEIGHT key, which getCurrentWeight reads
	 * back, giving 0 when nothing is saved.
	 */
	public void setCurrentWeight(float currentWeight) {
		mEditor.putFloat("WEIGHT_START_WEIGHT", currentWeight);
		mEditor.commit();
	}
	
	public float getCurrentWeight() {
		float currentWeight = 0;
		return mPreferences.getFloat("WEIGHT_START_WEIGHT", currentWeight);
	}
	
	public void setGoalWeight(float currentWeight) {
		mEditor.putFloat("WEIGHT_GOAL_WEIGHT", currentWeight);
		mEditor.commit();
	}
	
	/**
	 * Stores the height as text under the same key as setHeight(String), so 170.5f is read back by
	 * getHeight as "170.5".
	 */
	public void setHeight(float currentHeight) {
		mEditor.putString("WEIGHT_HEIGHT", String.valueOf(currentHeight));
		mEditor.commit();
	}
	
	public float getGoalWeight() {
		float currentWeight = 0;
		return mPreferences.getFloat("WEIGHT_GOAL_WEIGHT", currentWeight);
	}
	
	public boolean isSettingsSet() {
		return mPreferences.getBoolean("WEIGHT_IS_SET_SETTINGS", false);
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
		// With nothing saved, returns the first entry of R.array.sex, looked up on every such
		// call.
		return mPreferences.getString("WEIGHT_SEX", context.getResources().getStringArray(R.array.sex)[0]);
	}
	
	public int getMyActivity() {
		return mPreferences.getInt("WEIGHT_MY_ACTIVITY", 0);
	}

	public void setMyActivity(int myActivity) {
		mEditor.putInt("WEIGHT_MY_ACTIVITY", myActivity);
		mEditor.commit();
	}
	
	
	public boolean getMySound() {
		// Sound defaults to on, unlike the boolean flags above, which default to false.
		return mPreferences.getBoolean("SOUND_FX", true);
	}

	public void setMySound(boolean state) {
		mEditor.putBoolean("SOUND_FX", state);
		mEditor.commit();
	}
	
	public int getMyPlanType() {
	// The plan type defaults to 1, while the plan itself defaults to 0.
	return mPreferences.getInt("WEIGHT_MY_PLAN_TYPE", 1);
	}

	public void setMyPlanType(int type) {
		mEditor.putInt("WEIGHT_MY_PLAN_TYPE", type);
		mEditor.commit();
	}
	
	public boolean isCalorieSet() {
		return mPreferences.getBoolean("WEIGHT_IS_CALORIE_SET", false);
	}
	
	
}
