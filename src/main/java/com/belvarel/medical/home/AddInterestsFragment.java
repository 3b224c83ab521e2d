/*
 * Lets the user pick interests of one kind from a grid and saves the picks to their user record.
 * The interest kind travels as a class name in the fragment arguments and is rebuilt lazily by
 * getInterestType, which supplies the layouts and the type string for both URLs. onCreateView
 * starts two independent loads, the full catalog and the user's saved picks, and each completion
 * calls updateSelectedConditions, so the grid is correct whichever arrives first. Grid taps toggle
 * isSelected in place, and the next button sends every selected name with a PUT to the URL stored
 * during onCreateView.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.adapter.InterestAdapter;
import com.belvarel.medical.models.GoalType;
import com.belvarel.medical.models.Interest;
import com.belvarel.medical.models.InterestType;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class AddInterestsFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private static final String       INTEREST_TYPE = "INTEREST_TYPE";

	private       InterestAdapter      mInterestAdapter;
	private       InterestType         mInterestType;
	private       String               mInterestsUrl;

	/**
	 * Final and shared with the adapter by reference, so reloads refill it with clear and addAll
	 * instead of reassigning it, which would leave the adapter showing the old list.
	 */
	private final ArrayList<Interest>  mInterests      = new ArrayList<>();
	/**
	 * Stays null until the user's saved picks arrive, and updateSelectedConditions uses that to
	 * tell whether matching can run yet.
	 */
	private       ArrayList<Interest>  mUserInterests  = null;
	private GridView mGridView;

	/**
	 * Only the class name goes into the arguments, so the type must have a public no-argument
	 * constructor for getInterestType to rebuild it.
	 */
	public static AddInterestsFragment newInstance(InterestType interestType)
	{
		final AddInterestsFragment addInterestsFragment = new AddInterestsFragment();
		final Bundle               args                 = new Bundle();
		args.putString(INTEREST_TYPE, interestType.getClass().getCanonicalName());
		addInterestsFragment.setArguments(args);
		return addInterestsFragment;
	}

	public InterestType getInterestType()
	{
		// The rebuilt instance is cached, but the fallback below is not stored, so after a failure
		// every call tries the reflection again.
		if (mInterestType == null)
		{
			Bundle arguments = getArguments();
			assert arguments != null;
			String interestTypeClass = arguments.getString(INTEREST_TYPE);
			try
			{
				Class      clazz    = Class.forName(interestTypeClass);
				mInterestType = (InterestType) clazz.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				//Default is goal
				return new GoalType();
			}
		}
		return mInterestType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(getInterestType().getRootLayout(), container, false);
		if(rootView == null)
		{
			return null;
		}
		rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateConditions();
			}
		});
		mGridView = (GridView) rootView.findViewById(android.R.id.list);
		mGridView.setOnItemClickListener(this);
		mInterestAdapter = new InterestAdapter(getActivity(), getInterestType().getGridLayout(), getInterestType().getGridLayoutChecked(), mInterests);
		mGridView.setAdapter(mInterestAdapter);
		final Activity activity = getActivity();
		if(activity == null)
		{
			return null;
		}
		// The catalog is replaced with freshly parsed objects, so all selection state is derived
		// again from mUserInterests. If the picks arrived first, their earlier matching ran
		// against an empty list, and this second call does the marking.
		Ion.with(activity, String.format(getString(R.string.hospital_uri_format), "interests",getInterestType().getType())).as(new TypeToken<ArrayList<Interest>>()
		{
		}).setCallback(new FutureCallback<ArrayList<Interest>>()
		{
			@Override
			public void onCompleted(Exception e, ArrayList<Interest> interests)
			{
				if (e != null)
				{
					e.printStackTrace();
					Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_SHORT).show();
				}
				else
				{
					mInterests.clear();
					mInterests.addAll(interests);
					updateSelectedConditions();
				}
			}
		});
		// updateConditions reads this field when it sends the PUT, so the save goes to the same
		// URL the picks were loaded from.
		mInterestsUrl = String.format(getString(R.string.user_uri_format), Constants.getPersistence(getActivity()).getUserID(), "interests/" + getInterestType().getType());
		Ion.with(activity, mInterestsUrl).as(new TypeToken<ArrayList<Interest>>()
		{
		}).setCallback(new FutureCallback<ArrayList<Interest>>()
		{
			@Override
			public void onCompleted(Exception e, ArrayList<Interest> interests)
			{
				if (e != null)
				{
					e.printStackTrace();
					Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_SHORT).show();
				}
				else
				{
					mUserInterests = interests;
					updateSelectedConditions();
				}
			}
		});
		return rootView;
	}

	/**
	 * Only sets isSelected to true, by case-insensitive name match, and never clears it. Once the
	 * user's picks have arrived, every interest is tracked with its current state.
	 */
	private void updateSelectedConditions()
	{
		if (mUserInterests != null)
		{
			for (Interest i : mUserInterests) {
				for(Interest j : mInterests){
					if(j.name.equalsIgnoreCase(i.name)){
						j.isSelected = true;
					}
				}
			}
			// When the picks arrive before the catalog, mInterests is empty and nothing is tracked
			// here. The catalog's own completion then tracks every item.
			Activity activity = getActivity();
			if (activity != null ) {
				for (Interest interest : mInterests){
					StatTracker.track_value(activity, R.string.track_interests, interest.name, interest.isSelected);
				}
			}
		}
		mInterestAdapter.notifyDataSetChanged();
	}

	private void updateConditions(){
		final Activity     activity = getActivity();
		if(activity == null)
		{
			return;
		}

		// Only selected items go into the body, each as an object with a single name key. For
		// example, with two of five tiles selected, the array holds two objects, and with none
		// selected it is empty.
		JsonArray      jsonArray      = new JsonArray();
		for(Interest i : mInterests){
			if(i.isSelected){
				JsonObject obj = new JsonObject();
				obj.addProperty("name", i.name);
				jsonArray.add(obj);
			}
		}
		Ion.with(activity).load("PUT", mInterestsUrl)
				.setJsonArrayBody(jsonArray)
				.asString()
				.setCallback(new FutureCallback<String>()
				{
					@Override
					public void onCompleted(Exception e, String response)
					{
						if (e != null)
						{
							e.printStackTrace();
							Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(activity, R.string.updated, Toast.LENGTH_LONG).show();
							// Only a hosting PersonalizeNewsActivity is told that this step
							// finished. In any other host, a successful save just shows the toast.
							if(activity instanceof PersonalizeNewsActivity)
							{
								PersonalizeNewsActivity personalizeNewsActivity = (PersonalizeNewsActivity) activity;
								personalizeNewsActivity.setFragmentDone();
							}
						}
					}
				});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes mInterests directly because the adapter was built on that same
		// list. The flag is flipped in place and only saved when the next button is pressed.
		Interest interest = mInterests.get(position);
		interest.isSelected = !interest.isSelected;
		mInterestAdapter.notifyDataSetChanged();
	}
}
