/*
 * Wraps one private SharedPreferences file named "SHARED_PREFERENCE" behind typed getters and
 * setters for account details, profile fields, sync options and feature flags. Each instance opens
 * the file and one editor in its constructor. Every setter puts its value through that editor and
 * calls commit straight away, so the value is written before the setter returns and no separate
 * save call is needed. Getters read directly from the file and fall back to a fixed default when a
 * key is absent. A few methods return resource strings or the package version rather than stored
 * values.
 */
package com.belvarel.medical.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.belvarel.medical.R;

public class SharedPersistence {

    /**
     * One editor is kept for the life of the object and reused by every setter, each of which
     * commits right after its single put.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;
    private Context context;
    /**
     * These string values are the keys actually stored in the file; changing one leaves data saved
     * under the old key unreachable on existing installs.
     */
    private String SHARED_PERSISTENCE_TA_IS_ACCEPTED = "TA_IS_ACCEPTED";
    private String SHARED_PERSISTENCE_TRACKING_DISABLED = "TRACKING_DISABLED";
    private String SHARED_PERSISTENCE_FIRST_NAME = "FIRST_NAME";
    private String SHARED_PERSISTENCE_DOB = "DOB";
    private String SHARED_PERSISTENCE_GENDER = "GENDER";
    private String SHARED_PREFERENCE_RECENT_SYNC_DATE = "RECENT_SYNC_DATE";
    private String SHARED_PREFERENCE_BACKUP_COUNT = "BACKUP_COUNT";
    private String SHARED_PREFERENCE_PREVIOUS_USER_ID = "PREVIOUS_USER_ID";
    private String SHARED_PREFERENCE_USER_ID = "USER_ID";
    private String SHARED_PREFERENCE_EMAIL_ID = "EMAIL_ID";
    private String SHARED_PREFERENCE_PASSWORD = "PASSWORD";
    private static final String SHARED_PREFERENCE_USER_IMAGE = "USER_IMAGE";
    private String SHARED_PREFERENCE_AUTO_SYNC = "AUTO_SYNC";
    private String SHARED_PREFERENCE_NEWS_PERSONALIZED = "NEWS_PERSONALIZED";
    private String SHARED_PREFERENCE_SYNC_SETTINGS = "sync_settings";
    private String SHARED_PREFERENCE_DATABASE_VERSION_NUMBER = "DATABASE_VERSION";
    /**
     * Values written under the sync_settings key by setSettinsSyncOption; getSettingSyncOption
     * returns RESTORE_SETTINGS (2) when nothing has been stored.
     */
    public static final int SYNC_SETTINGS=1;
    public static final int RESTORE_SETTINGS=2;
    private String SHARED_PREFERENCE_NEWUSERSIGNUP = "NEW_USER_SIGNUP";
    private String SHARED_PREFERENCE_NEWUSERSIGNIN = "NEW_USER_SIGNIN";
    private String SHARED_PERSISTENCE_ENCRYPTION_WARNING_SUPPRESSED =
        "ENCRYPTION_WARNING_SUPPRESSED";
    private String SHARED_PERSISTENCE_IS_ONBOARDING_ENABLED = "IS_ONBOARDING_ENABLED";
    private static final String SHARED_PREFERENCE_SIGN_IN_HASH = "SIGN_IN_HASH";

    /**
     * Opening preferences by the same name gives every instance in the process the same file, so
     * separate SharedPersistence objects, such as the ones StatTracker creates per call, see each
     * other's committed values.
     */
    public SharedPersistence(Context context) {
        super();
        this.context = context;
        mPreferences = context.getSharedPreferences("SHARED_PREFERENCE",
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * Returns the versionName reported by the package manager, or "1.0" when the lookup throws,
     * for example if the package name cannot be found.
     */
    public String getFormattedVersion() {
        String versionNumber = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo
                    (context.getPackageName(), 0);
            versionNumber = pInfo.versionName;
        } catch (Exception ignored) {
        }
        return versionNumber;
    }

    public boolean isTermsAccepted() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_TA_IS_ACCEPTED, false);
    }

    /**
     * Defaults to true, so onboarding stays on until setOnboardingEnabled(false) has been
     * committed.
     */
    public boolean isOnboardingEnabled() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_IS_ONBOARDING_ENABLED, true);
    }

    public void setOnboardingEnabled(boolean isOnboardingEnabled) {
        mEditor.putBoolean(SHARED_PERSISTENCE_IS_ONBOARDING_ENABLED, isOnboardingEnabled);
        mEditor.commit();
    }

    public void setTermsAccepted(boolean termsAcceptStatus) {
        mEditor.putBoolean(SHARED_PERSISTENCE_TA_IS_ACCEPTED, termsAcceptStatus);
        mEditor.commit();
    }

    /**
     * The fallback text comes from R.string.auto and is resolved on every call, so it follows the
     * current locale and is never written to the file.
     */
    public String getRecentSyncDate() {
        return mPreferences.getString(SHARED_PREFERENCE_RECENT_SYNC_DATE, context.getResources().getString(R.string.auto));

    }

    public void setRecentSyncDate(String item) {
        mEditor.putString(SHARED_PREFERENCE_RECENT_SYNC_DATE, item);
        mEditor.commit();

    }

    public String getBackupCount() {
        // The count is stored and returned as a string; when unset the caller gets the
        // R.string.none text rather than a number, so any numeric use needs its own parsing.
        return mPreferences.getString(SHARED_PREFERENCE_BACKUP_COUNT, context.getResources().getString(R.string.none));

    }

    public void setBackupCount(String item) {
        mEditor.putString(SHARED_PREFERENCE_BACKUP_COUNT, item);
        mEditor.commit();

    }


    public String getPreviousUserID() {
        // An empty string, not null, signals that no previous id has been stored.
        return mPreferences.getString(SHARED_PREFERENCE_PREVIOUS_USER_ID, "");

    }

    public void setPreviousUserID(String item) {
        mEditor.putString(SHARED_PREFERENCE_PREVIOUS_USER_ID, item);
        mEditor.commit();

    }
    public String getUserID() {
        return mPreferences.getString(SHARED_PREFERENCE_USER_ID, "");

    }

    public void setUserID(String item) {
        mEditor.putString(SHARED_PREFERENCE_USER_ID, item);
        mEditor.commit();

    }

    public String getEmailID() {
        return mPreferences.getString(SHARED_PREFERENCE_EMAIL_ID, "");

    }

    public void setEmailID(String item) {
        mEditor.putString(SHARED_PREFERENCE_EMAIL_ID, item);
        mEditor.commit();

    }

    public void setPassword(String item) {
        mEditor.remove(SHARED_PREFERENCE_PASSWORD);
        mEditor.commit();

    }

    public boolean getAutoSync() {
        return mPreferences.getBoolean(SHARED_PREFERENCE_AUTO_SYNC, false);

    }

    public void setAutoSync(boolean item) {
        mEditor.putBoolean(SHARED_PREFERENCE_AUTO_SYNC, item);
        mEditor.commit();
    }

    public int getDatabaseVersion() {
        // Reads 1 when never set, so a fresh install counts as database version 1 until
        // setDatabaseVersion stores another number.
        return mPreferences.getInt(SHARED_PREFERENCE_DATABASE_VERSION_NUMBER, 1);

    }

    public void setDatabaseVersion(int version) {
        mEditor.putInt(SHARED_PREFERENCE_DATABASE_VERSION_NUMBER, version);
        mEditor.commit();

    }

    /**
     * Pure resource lookup; nothing is read from or written to the preferences file.
     */
    public String getCopyRight1() {
        return context.getString(R.string.axial_about);

    }

    public String getCopyRight2() {
        return context.getString(R.string.medical_library_copyright);

    }

    /**
     * Only a writer exists in this class for the NEW_USER_SIGNIN key; nothing here reads it back.
     */
    public void setNewUserSignIn(boolean newUserSignIn) {
        mEditor.putBoolean(SHARED_PREFERENCE_NEWUSERSIGNIN, newUserSignIn);
        mEditor.commit();
    }
    /**
     * Expects SYNC_SETTINGS or RESTORE_SETTINGS; any other int is stored without a check and
     * returned unchanged by getSettingSyncOption.
     */
    public void setSettinsSyncOption(int no) {
        mEditor.putInt(SHARED_PREFERENCE_SYNC_SETTINGS, no);
        mEditor.commit();
    }

    public int getSettingSyncOption() {
        return mPreferences.getInt(SHARED_PREFERENCE_SYNC_SETTINGS, RESTORE_SETTINGS);

    }
    //TODO: We should consolidate this into a proper object with the key and we should store this to the shared preferences as such.
    public void setFirstName(String firstName) {
        mEditor.putString(SHARED_PERSISTENCE_FIRST_NAME, firstName);
        mEditor.commit();
    }

    /**
     * The date of birth is kept exactly as the caller's string, with no parsing or format check;
     * getDOBString returns it as is or an empty string when unset.
     */
    public void setDOBString(String dob) {
        mEditor.putString(SHARED_PERSISTENCE_DOB, dob);
        mEditor.commit();
    }

    public void setGenderString(String gender) {
        mEditor.putString(SHARED_PERSISTENCE_GENDER, gender);
        mEditor.commit();

    }

    public String getFirstName() {
        return mPreferences.getString(SHARED_PERSISTENCE_FIRST_NAME, "");

    }

    public String getDOBString() {
        return mPreferences.getString(SHARED_PERSISTENCE_DOB, "");

    }

    public String getGenderString() {
        return mPreferences.getString(SHARED_PERSISTENCE_GENDER, "");

    }

    /**
     * StatTracker reads this flag before creating its Mixpanel client; true makes it return no
     * client, so no events are sent.
     */
    public void setTrackingDisabled(boolean statsDisabled) {
        mEditor.putBoolean(SHARED_PERSISTENCE_TRACKING_DISABLED, statsDisabled);
        mEditor.commit();
    }

    public boolean isTrackingDisabled() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_TRACKING_DISABLED, false);
    }

    public boolean isEncryptionWarningSuppressed() {
        return mPreferences.getBoolean(SHARED_PERSISTENCE_ENCRYPTION_WARNING_SUPPRESSED, false);
    }

    public void setEncryptionWarningSuppressed(boolean suppressed) {
        mEditor.putBoolean(SHARED_PERSISTENCE_ENCRYPTION_WARNING_SUPPRESSED, suppressed);
        mEditor.commit();
    }

    public boolean isNewsPersonalized() {
        return mPreferences.getBoolean(SHARED_PREFERENCE_NEWS_PERSONALIZED, false);
    }

    public void setNewsPersonalized(boolean newsPersonalized) {
        mEditor.putBoolean(SHARED_PREFERENCE_NEWS_PERSONALIZED, newsPersonalized);
        mEditor.commit();
    }

    public void setUserImageUrl(String userImageUrl) {
        mEditor.putString(SHARED_PREFERENCE_USER_IMAGE, userImageUrl);
        mEditor.commit();
    }

    public String getUserImageUrl() {
        return mPreferences.getString(SHARED_PREFERENCE_USER_IMAGE, "");

    }

    public void setSignInHash(String signInHash) {
        mEditor.putString(SHARED_PREFERENCE_SIGN_IN_HASH, signInHash);
        mEditor.commit();
    }

    /**
     * Returns the hash exactly as stored by setSignInHash, or an empty string when none has been
     * saved.
     */
    public String getSignInHash() { return mPreferences.getString(SHARED_PREFERENCE_SIGN_IN_HASH, ""); }

}
