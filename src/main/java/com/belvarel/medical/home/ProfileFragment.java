/*
 * Shows and edits the signed-in user's profile. On view creation it wires up the name,
 * date-of-birth and gender controls, builds the profile URL from the stored user id, and loads the
 * profile with an Ion GET; the callback fills the controls and the stored first name. A name
 * confirm or focus loss, a picked date, or a gender tap each call updateProfile. That method PUTs
 * dob, gender and first_name to the same URL and, on success, copies them into SharedPersistence
 * and refreshes the host's side menu. Buttons open personalization or sync, or sign out, which
 * clears the stored user fields and pops the back stack.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.AxialFragment;
import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.app.ui.OnDateSetListener;
import com.belvarel.app.ui.OnRefreshListener;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.sync.SyncActivity;
import com.belvarel.medical.user.SmallUserImageFragment;
import com.belvarel.medical.user.UserImageFragment;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;

public class ProfileFragment extends AxialFragment implements View.OnClickListener{

    private TextView mDobText; 
    private TextView mEmailText;
    private TextView mNameText;
    
    private RadioButton mMaleButton;
    private RadioButton mFemaleButton;
    
    private DatePickerManager mDatePickerManager;
    
    /**
     * Set only by the load callback, so it stays null until the GET completes.
     */
    private UserProfile mUserProfile;
    private SharedPersistence mPersistence;
    /**
     * Built once in onCreateView and used by both the GET in setupData and the PUT in
     * updateProfile.
     */
    private String mProfileUrl;	
    
    /**
     * Returns null, with nothing wired, when inflation yields null or the fragment has no
     * activity.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile, container, false);
    	if (rootView == null) {
    		return null;
    	}
        final Activity activity = getActivity();
        if (activity == null) {
        	return null;
        }
        // Without this, onCreateOptionsMenu is not called and the sign-out menu item never
        // appears.
        setHasOptionsMenu(true);
        activity.setTitle(R.string.profile);
        mPersistence = new SharedPersistence(activity);
        
        mNameText = (TextView)rootView.findViewById(R.id.nameText);
        mEmailText = (TextView)rootView.findViewById(R.id.emailText);
        mDobText = (TextView)rootView.findViewById(R.id.dobText);
        
        // The manager is bound to mDobText, and its calendar is what updateProfile reads for the
        // dob it sends.
        mDatePickerManager = new DatePickerManager(mDobText);
		// Default is thirty years before now; if the current year is N, the picker opens in N-30,
		// and an update sent before the load sets a real dob sends that default.
		Calendar thirtyYearsAgo = Calendar.getInstance();
		thirtyYearsAgo.add(Calendar.YEAR, -30);
		mDatePickerManager.setCalendar(thirtyYearsAgo);
		
		mNameText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					updateProfile();
				}
				// Returning false leaves the event unconsumed, so the editor's default DONE/NEXT
				// handling still runs after the save.
				return false;
			}});
		// This also saves, so a DONE followed by losing focus can send two PUTs for one edit.
		mNameText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {					
					updateProfile();
				}
			}});
		
		// Opens the picker on ACTION_DOWN and consumes it, so the text view's own touch handling
		// does not run; ACTION_UP and every other action return false.
		mDobText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mDatePickerManager.show(activity);
						b = true;
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return b;
			}
		});
		mDatePickerManager.setOnDateSetListener(new OnDateSetListener(){

			@Override
			public void onDateSet(Calendar cal) {
				updateProfile();
			}}
		);
		
        mMaleButton = (RadioButton)rootView.findViewById(R.id.radio_male);
        mFemaleButton = (RadioButton)rootView.findViewById(R.id.radio_female);
        
        // Each tap unchecks the other button by hand so only one gender stays checked, then saves.
        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                  case R.id.radio_male:
                      mFemaleButton.setChecked(false);
                      updateProfile();
                      break;
                  case R.id.radio_female:
                      mMaleButton.setChecked(false);
                      updateProfile();
                      break;
                }
            }
        };
        
        mMaleButton.setOnClickListener(radioClickListener);
        mFemaleButton.setOnClickListener(radioClickListener);
        
        // Adds SmallUserImageFragment each time the view is created; onActivityResult later
        // replaces it with UserImageFragment.
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.gender_image_frame, new SmallUserImageFragment());
            fragmentTransaction.commit();    
        }
        rootView.findViewById(R.id.update_conditions).setOnClickListener(this);
        rootView.findViewById(R.id.update_goals).setOnClickListener(this);
        rootView.findViewById(R.id.sync).setOnClickListener(this);
        rootView.findViewById(R.id.signOutButton).setOnClickListener(this);
        
		// The format takes the stored user id and "profile". setupData below reads mProfileUrl, so
		// this line must run before it.
		mProfileUrl = String.format(getString(R.string.user_uri_format), Constants.getPersistence(activity).getUserID(), "profile");
        setupData();
        // The name field is filled from the stored first name. The load callback updates that
        // stored value but never sets mNameText.
        mEmailText.setText(mPersistence.getEmailID());
        mNameText.setText(mPersistence.getFirstName());
        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.sign_out, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // Sign-out is reported as handled; every other item goes to the superclass.
        boolean handled = false;
        switch(menuItem.getItemId()){
        case R.id.menu_item_signout:
            signOutOfAccount();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(menuItem);
            break;
        
        }
        return handled;
    }
    
    /**
     * Used when the server answers without a profile. It refreshes HomeActivity and pops the back
     * stack, and does nothing if the activity is null.
     */
    private void goHomeTheUserNoLongerExists(Activity activity, FragmentManager fragmentManager){
    	if (activity != null) {
	    	if (activity instanceof HomeActivity) {
	    		((HomeActivity)activity).refresh();
	    	}
	    	if (fragmentManager != null) {
	    		fragmentManager.popBackStack();
	    	}
    	}
    }
    private void setupData(){
        // The GET is asynchronous, so the fields below stay at their defaults until the callback
        // runs.
        Ion.with(getActivity(), mProfileUrl)
        	.as(new TypeToken<UserProfile>(){})
        	.setCallback(new FutureCallback<UserProfile>() {
				
				@Override
				public void onCompleted(Exception e, UserProfile userProfile) {
					// The fragment may have been detached by now, in which case activity is null
					// and is passed on as is.
					Activity activity = getActivity();
					if (e != null) {
						UIWarnings.displayGeneralNetworkWarning(activity);
						e.printStackTrace();
					} else {
						mUserProfile = userProfile;
						if (mUserProfile == null) {
							goHomeTheUserNoLongerExists(activity, getFragmentManager());
							return;
						}
				        // Stores an empty string rather than null when the server has no first
				        // name.
				        mPersistence.setFirstName(mUserProfile.first_name == null ? "" : mUserProfile.first_name);
				        
				        if (mUserProfile.dob != null) {
				        	// The server's dob is parsed as d-MMM-yyyy (e.g. "5-Mar-1990") and
				        	// shown as received, while updateProfile sends it back as yyyy-MM-dd.
				        	Calendar cal = DateConversion.convertStringToCalendar(mUserProfile.dob, "d-MMM-yyyy");
				        	mDatePickerManager.setCalendar(cal);
				        	mDobText.setText(mUserProfile.dob);
				        }
				        String genderString = mUserProfile.gender;
				        if (genderString != null && genderString.length() > 0) {
				        	// Only the first character counts, case-insensitively: "male" gives
				        	// male, "Female" gives female, and any other leading letter also gives
				        	// female. A null or empty gender leaves both buttons as they were.
				        	boolean isMale = "M".equalsIgnoreCase(String.valueOf(genderString.charAt(0)));
				        	mMaleButton.setChecked(isMale);
				        	mFemaleButton.setChecked(!isMale);
				        }
					}
				}
        	});        
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){ 
	        // The selection passed is 0 for conditions and 1 for goals.
	        case R.id.update_conditions:
	            startPersonalizeNewsActivity(0);
	            break;
	        case R.id.update_goals:
	            startPersonalizeNewsActivity(1);
	            break;
	        case R.id.sync:
	        	startActivity(new Intent(getActivity(), SyncActivity.class));
	        	break;
	        case R.id.signOutButton:
	        	signOutOfAccount();
	        	break;
        }
        
    }
    
    /**
     * Clears the stored profile fields and the user id, which is kept in the previous-user slot.
     */
    private void signOutOfAccount(){
    	mPersistence.setEmailID("");
    	// The user id must be copied to the previous-user slot before it is cleared on the next
    	// line.
    	mPersistence.setPreviousUserID(mPersistence.getUserID());    	
    	mPersistence.setUserID("");
    	mPersistence.setFirstName("");
        mPersistence.setNewsPersonalized(false);
        mPersistence.setAutoSync(false);
        mPersistence.setDOBString("");
        mPersistence.setGenderString("");
        mPersistence.setNewUserSignIn(false);
        mPersistence.setUserImageUrl("");

        FragmentManager fragmentManager = getFragmentManager();
        // The side menu is refreshed after the stored fields are cleared, so it reflects the
        // signed-out state.
        refreshParentSideMenu();
        if (fragmentManager != null) {
        	fragmentManager.popBackStack();
        }
    }
    
    private void startPersonalizeNewsActivity(int selection){
        
        // Uses RESULT_CODE_REFRESH_ACTIVITY as the request code; onActivityResult switches on that
        // code.
        startActivityForResult(new Intent(getActivity(), PersonalizeNewsActivity.class)
        .putExtra(Constants.BUNDLE_SELECTION_ID, selection), Constants.RESULT_CODE_REFRESH_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored; any return with this request code swaps in the
        // full user image fragment.
        switch (requestCode) {
        case Constants.RESULT_CODE_REFRESH_ACTIVITY:
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null){
                FragmentTransaction fragmentTransaction = 
                        fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.gender_image_frame, new UserImageFragment());
                fragmentTransaction.commit();    
            }
            break;
        }
    }

    private void refreshParentSideMenu() {
    	Activity activity = getActivity();
    	// Only host activities that implement OnRefreshListener are refreshed.
    	if (activity instanceof OnRefreshListener) {
    		((OnRefreshListener)activity).refresh();
    	}
    }
    
    /**
     * Sends all three fields on every change, not only the one that changed.
     */
    private void updateProfile() {
    	final Activity activity = getActivity();
    	if (activity == null) {
    		return;
    	}
    	final String dobString = DateConversion.convertCalendarToString(mDatePickerManager.getCalendar(), "yyyy-MM-dd");
        // Sends "F" whenever male is unchecked, including when neither button is checked.
        final String gender = mMaleButton.isChecked() ? "M" : "F";
        final String firstName = String.valueOf(mNameText.getText());
        
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("dob", dobString);
        jsonObject.addProperty("gender", gender);
    	jsonObject.addProperty("first_name", firstName);
    	
    	Ion.with(activity)
    		.load("PUT", mProfileUrl)
    		.setJsonObjectBody(jsonObject)
    		.asString()
    			.setCallback(new FutureCallback<String>(){

					@Override
					public void onCompleted(Exception e, String result) {
						// Stored values change only after the server accepts the PUT; on failure
						// they keep their old values.
						if (e != null) {
							e.printStackTrace();
							Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
						} else {
					    	mPersistence.setFirstName(firstName);
					        mPersistence.setDOBString(dobString);
					        mPersistence.setGenderString(gender);
					        Toast.makeText(activity, R.string.updated, Toast.LENGTH_LONG).show();
					        // When hosted in PersonalizeNewsActivity, marks this step done after a
					        // successful save.
					        if (activity instanceof PersonalizeNewsActivity) {
					        	((PersonalizeNewsActivity)activity).setFragmentDone();
					        }
					        refreshParentSideMenu();
						}
					}});
    }
}
