/*
 * Edits the user's birth date and gender. onCreateView embeds a small user image fragment, wires a
 * date picker and two radio buttons, then calls setupData, which fetches the profile and fills the
 * views from it. The save button sends a PUT with the date and gender, and only after the server
 * accepts it are both values written to local persistence and a hosting PersonalizeNewsActivity
 * told the step is done.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.user.SmallUserImageFragment;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;

public class BirthAndGenderFragment extends Fragment
{
	private DatePickerManager mDatePickerManager;
	private UserProfile    mUserProfile;
	private TextView       mDobText;
	private TextView       mStatusText;
	private RadioButton    mMaleButton;
	private RadioButton    mFemaleButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.gender_and_birthdate, container, false);
		if(rootView == null)
			return null;
		FragmentManager fragmentManager = getFragmentManager();
		if(fragmentManager != null)
		{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// A fragment class must be public and named, or the transaction refuses it.
			fragmentTransaction.add(R.id.gender_image_frame, new SmallUserImageFragment());
			fragmentTransaction.commit();
		}
		mDobText = (TextView) rootView.findViewById(R.id.dobText);
		mDatePickerManager = new DatePickerManager(mDobText);
		// The picker opens thirty years before today until setupData replaces this with the
		// profile's date, if the profile has one.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -30);
		mDatePickerManager.setCalendar(cal);
		mDobText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					// Only the press starts the picker. Returning true consumes the gesture so the
					// text view gets no further handling of that touch, and other actions return
					// false.
					case MotionEvent.ACTION_DOWN:
						mDatePickerManager.show(getActivity());
						return true;
					default:
						return false;
				}
			}
		});
		mStatusText = (TextView)rootView.findViewById(R.id.statusText);
		mMaleButton = (RadioButton)rootView.findViewById(R.id.radio_male);
		mFemaleButton = (RadioButton)rootView.findViewById(R.id.radio_female);

		View.OnClickListener radioClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each click unchecks the other button by hand, keeping at most one gender
				// checked.
				switch(v.getId())
				{
					case R.id.radio_male:
						mFemaleButton.setChecked(false);
						break;
					case R.id.radio_female:
						mMaleButton.setChecked(false);
						break;
				}
			}
		};
		mMaleButton.setOnClickListener(radioClickListener);
		mFemaleButton.setOnClickListener(radioClickListener);
		rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateBirthAndGender();
			}
		});
		setupData();
		return rootView;
	}

	private void updateBirthAndGender()
	{
		final Activity activity = getActivity();
		if(activity == null)
		{
			return;
		}
		// The date is sent in year-month-day form, while setupData parses the profile's date with
		// a day-month-name-year pattern.
		final String dobString = DateConversion.convertCalendarToString(mDatePickerManager.getCalendar(), "yyyy-MM-dd");
		// Anything other than a checked male button, including neither button checked, is sent as
		// F.
		final String gender = mMaleButton.isChecked() ? "M" : "F";
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("dob", dobString);
		jsonObject.addProperty("gender", gender);
		final SharedPersistence persistence = Constants.getPersistence(activity);
		Ion.with(activity).load("PUT", String.format(getString(R.string.user_uri_format, persistence.getUserID(), "profile")))
				.setJsonObjectBody(jsonObject)
				.asString()
				.setCallback(new FutureCallback<String>()
				{
					@Override
					public void onCompleted(Exception e, String response)
					{
						if(e != null)
						{
							e.printStackTrace();
							Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
						}
						else
						{
							// Local values are updated only inside the success branch, so after a
							// failed PUT they keep what they held before.
							persistence.setDOBString(dobString);
							persistence.setGenderString(gender);
							Toast.makeText(activity, R.string.updated, Toast.LENGTH_LONG).show();
							if(activity instanceof PersonalizeNewsActivity)
							{
								PersonalizeNewsActivity personalizeNewsActivity = (PersonalizeNewsActivity) activity;
								personalizeNewsActivity.setFragmentDone();
							}
						}
					}
				});
	}

	private void setupData()
	{
		Ion.with(getActivity(), String.format(getString(R.string.user_uri_format), Constants.getPersistence(getActivity()).getUserID(), "profile")).as(new TypeToken<UserProfile>()
		{
		}).setCallback(new FutureCallback<UserProfile>()
		{
			@Override
			public void onCompleted(Exception e, UserProfile userProfile)
			{
				if(e != null)
				{
					UIWarnings.displayGeneralNetworkWarning(getActivity());
					e.printStackTrace();
				}
				else
				{
					mUserProfile = userProfile;
					SharedPersistence persistence = new SharedPersistence(getActivity());
					// A missing first name is stored as an empty string rather than null.
					persistence.setFirstName(mUserProfile.first_name == null ? "" : mUserProfile.first_name);
					if(mUserProfile.dob != null)
					{
						Calendar cal = DateConversion.convertStringToCalendar(mUserProfile.dob, "d-MMM-yyyy");
						mDatePickerManager.setCalendar(cal);
						// The text shows the server's string as received, while the picker holds
						// the parsed calendar.
						mDobText.setText(mUserProfile.dob);
					}
					String genderString = mUserProfile.gender;
					if(genderString != null && genderString.length() > 0)
					{
						// Only the first character decides, compared case-insensitively. For
						// example, male or M checks the male button, and female checks the female
						// one. A null or empty gender leaves both buttons as they were.
						boolean isMale = "M".equalsIgnoreCase(String.valueOf(genderString.charAt(0)));
						mMaleButton.setChecked(isMale);
						mFemaleButton.setChecked(!isMale);
					}
				}
			}
		});
	}

	/**
	 * Gson fills these fields by matching the JSON keys first_name, dob and gender, so renaming a
	 * field stops it from being filled.
	 */
	private class UserProfile
	{
		String first_name;
		String dob;
		String gender;
	}

}
