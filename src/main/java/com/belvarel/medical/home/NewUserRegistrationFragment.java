/*
 * Shows the registration form with two password fields, which are masked while keeping the default
 * typeface. Two buttons each just close the hosting activity.
 */
package com.belvarel.medical.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvarel.app.AxialFragment;
import com.belvarel.medical.R;

/**
 * Shows the new user registration form
 */
public class NewUserRegistrationFragment extends AxialFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.registration_new_user, container, false);
        EditText password1 = ((EditText)rootView.findViewById(R.id.password1Text));
        EditText password2 = ((EditText)rootView.findViewById(R.id.password2Text));

        // The default typeface is set explicitly on both fields, and masking is applied separately
        // by the transformation method below.
        password1.setTypeface(Typeface.DEFAULT);
        password2.setTypeface(Typeface.DEFAULT);

        password1.setTransformationMethod(new PasswordTransformationMethod());
        password2.setTransformationMethod(new PasswordTransformationMethod());

        ((View)rootView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons finish the activity in the same way. Nothing typed into the form is
                // read or submitted here.
                getAxialActivity().finish();
            }
        });

        ((View)rootView.findViewById(R.id.skipButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAxialActivity().finish();
            }
        });
        return rootView;
    }
}
