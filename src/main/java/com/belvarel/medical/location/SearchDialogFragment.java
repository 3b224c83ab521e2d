package com.belvarel.medical.location;

import android.app.Activity;
import android.app.DialogFragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.utils.LoggingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search box for the locations screen. Each change of the text filters the host's branches and
 * lists the matching names; tapping a name searches for it. Submitting the text looks it up as an
 * address or zip code, and a found address makes the host order its branches by distance from it.
 */
public class SearchDialogFragment extends DialogFragment {

    private UpdatableLocationFragment mHost;
    private EditText mSearchText;
    private ArrayAdapter<String> mMatches;

    /**
     * Used when the framework recreates the dialog; the host is then the activity, if it is one.
     */
    public SearchDialogFragment() {
    }

    public SearchDialogFragment(UpdatableLocationFragment host) {
        mHost = host;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mHost == null && activity instanceof UpdatableLocationFragment) {
            mHost = (UpdatableLocationFragment) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_dialog, container, false);
        mSearchText = (EditText) view.findViewById(R.id.editSearch);
        ListView matchList = (ListView) view.findViewById(android.R.id.list);
        mMatches = new ArrayAdapter<String>(getActivity(), R.layout.dialog_search_list_item, new ArrayList<String>());
        matchList.setAdapter(mMatches);

        if (mHost == null) {
            dismiss();
            return view;
        }
        String searchString = mHost.getSearchString();
        if (searchString != null) {
            mSearchText.setText(searchString);
            mSearchText.setSelection(searchString.length());
        }
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mHost.onSearchUpdate(s.toString());
                showMatches(s.toString());
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchAddress(v.getText().toString());
                return true;
            }
        });
        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mSearchText.setText(mMatches.getItem(position));
                dismiss();
            }
        });
        return view;
    }

    private void showMatches(String text) {
        mMatches.clear();
        if (text.trim().length() > 0) {
            for (BranchLocation branch : mHost.getMatchingString(text)) {
                mMatches.add(branch.name);
            }
        }
    }

    /**
     * Looks the text up off the main thread. When it names a place, the host shows every branch,
     * measured from it; otherwise the text filter stays. Either way the dialog closes.
     */
    private void searchAddress(final String text) {
        if (text.trim().length() == 0 || !Geocoder.isPresent()) {
            dismiss();
            return;
        }
        final Geocoder geocoder = new Geocoder(getActivity());
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(text, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        return addresses.get(0);
                    }
                } catch (IOException e) {
                    Log.e(LoggingUtils.tagForSelf(SearchDialogFragment.this), "Address lookup failed", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address address) {
                if (address != null && address.hasLatitude() && address.hasLongitude()) {
                    mHost.onSearchUpdate("");
                    mHost.onAddressChange(address);
                }
                if (isAdded()) {
                    dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
