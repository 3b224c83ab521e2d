package com.belvarel.medical.home;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

public class RegistrationActivity extends BaseActivity {
	
	private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment;
        // A user id with a non-empty first name is already registered, so the activity finishes.
        // A user id without a name gets EditUserDetailFragment, and no user id gets the login
        // fragment.
        if (Constants.getPersistence(this).getUserID().length() > 0) {
        	if (Constants.getPersistence(this).getFirstName().length() >= 1) {
        		finish();
        		return;
        	}
        	fragment = new EditUserDetailFragment();
        } else {
        	fragment = new UserLoginFragment();	
        }
        setContentView(R.layout.registration);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.registration_frame, fragment);
        fragmentTransaction.commit();
    }
}
