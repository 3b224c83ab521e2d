/*
 * Collects a first name, date of birth and gender, checks them, saves them to the app's
 * persistence, and then sends either a sign-up or a profile-edit request to the tracker server on
 * a background task. The host sets the profile bean, email, password and new-user flag before the
 * view is created, because onCreateView fills the fields from the bean through setupData. mDobDate
 * is the one date of birth that the picker, setupData and the submit check all read and write.
 * Both tasks pass their result to setBroadErrorStatus: null means success and finishes the
 * activity, and any text is shown as the status.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvarel.app.AxialFragment;
import com.belvarel.app.ui.DatePickerFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.UserProfileBean;
import com.belvarel.medical.http.HttpRequest;
import com.belvarel.medical.tracker.sync.parserhandler.EmailAvailableHandler;
import com.belvarel.medical.tracker.sync.parserhandler.LoginDefaultHandler;
import com.belvarel.medical.utils.DataEncryption;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.FileHandler;
import com.belvarel.medical.xmlparser.SaxParser;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.util.Calendar;

public class EditUserDetailFragment extends AxialFragment {

  private final String parseFormat = "yyyy-MM-dd";
  private final String displayFormat = "MMMM d, yyyy";
  /**
   * Starts as an empty bean, so email and password set before setUserProfileBean are stored in a
   * bean that is then replaced.
   */
  private UserProfileBean userProfileBean = new UserProfileBean();
  private TextView mFirstNameText;
  private TextView mDobText, mStatusText;
  private RadioButton mMaleButton, mFemaleButton;
  private Calendar mDobDate;
  private boolean isNewUser = false;

  public EditUserDetailFragment() {
    // mDobDate starts at the time of construction and is shifted back 26 years to give the default
    // date of birth.
    mDobDate = Calendar.getInstance();
    mDobDate.add(Calendar.YEAR, -26);
  }

  /**
   * Call this before setEmail and setPassword, which write into the current bean, and before the
   * view is created, since setupData reads from it.
   */
  public void setUserProfileBean(UserProfileBean bean) {
    this.userProfileBean = bean;
  }

  public String getEmail() {
    return userProfileBean.getEmail();
  }

  public void setEmail(String email) {
    userProfileBean.setEmail(email);
  }

  public String getPassword() {
    return userProfileBean.getPassword();
  }

  public void setPassword(String password) {
    userProfileBean.setPassword(password);
  }

  /**
   * Chooses the request sent on submit: true runs NewUserAndProfileTask with email and password,
   * false runs EditProfileTask with the stored user id.
   */
  public void setNewUserFlag(boolean newUser) {
    this.isNewUser = newUser;
  }

  /**
   * The 26-year shift is applied once in the constructor, so it does not add up when the view is
   * created again.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.registration_age_gender_prompt, container, false);

    if (rootView == null) {
      return null;
    }

    mFirstNameText = (TextView) rootView.findViewById(R.id.editText);
    mDobText = (TextView) rootView.findViewById(R.id.dobText);

    // Returning true only for ACTION_DOWN consumes the press and opens the picker once per touch;
    // every other action returns false and falls through to the view's normal handling.
    mDobText.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            showDatePicker();
            break;
          }
          default:
            result = false;
        }
        return result;
      }
    });

    mStatusText = (TextView) rootView.findViewById(R.id.statusText);
    mMaleButton = (RadioButton) rootView.findViewById(R.id.radio_male);
    mFemaleButton = (RadioButton) rootView.findViewById(R.id.radio_female);

    // Unchecking the other button by hand keeps at most one gender checked. A click on any other
    // view id does nothing.
    View.OnClickListener radioClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        switch (v.getId()) {
          case R.id.radio_male:
            mFemaleButton.setChecked(false);
            break;
          case R.id.radio_female:
            mMaleButton.setChecked(false);
        }
      }
    };
    mMaleButton.setOnClickListener(radioClickListener);
    mFemaleButton.setOnClickListener(radioClickListener);

    rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        editUserProfileOrSignUp();
      }
    });
    /*
     * Setting up the Views using the available user data.
     */
    setupData();
    return rootView;
  }

  /**
   * Validation stops at the first failure and writes its message to mStatusText. The checks run in
   * this order: name present, age at least 13, date text present, gender chosen. Only when all
   * pass are the values stored and a task started.
   */
  private void editUserProfileOrSignUp() {
    String firstname = String.valueOf(mFirstNameText.getText());
    // The request date comes from mDobDate in yyyy-MM-dd form, not from the displayed text, so it
    // is valid even while the text shows the display format.
    String dob = DateConversion.convertCalendarToString(mDobDate, this.parseFormat);
    // Defaults to F whenever male is unchecked; the later check rejects the case where neither
    // button is checked.
    String gender = "F";
    if (mMaleButton.isChecked()) {
      gender = "M";
    }

    if (firstname.length() < 1) {
      mStatusText.setText(R.string.please_enter_the_patient_name);
    } else {
      /*
       * get the calendar date of 13 years before today.
       * the date of birth must not be after that date.
       */
      Calendar targetDate = Calendar.getInstance();
      // For example, if today is day D of some year Y, targetDate is day D of year Y-13. A birth
      // date one day after that is "after" and is rejected, while day D itself is accepted.
      targetDate.add(Calendar.YEAR, -13);


      if (mDobDate.after(targetDate)) {
        mStatusText.setText(R.string.you_must_be_thirteen_to_create_an_account);
      } else if ("".equalsIgnoreCase(String.valueOf(mDobText.getText()))) {
        mStatusText.setText(R.string.please_provide_your_dob);
      } else if ((!mMaleButton.isChecked() && !mFemaleButton.isChecked())) {
        mStatusText.setText(R.string.please_select_your_gender);
      } else {
        final Activity activity = getActivity();
        if (activity != null) {
          // Values are written to persistence first and then read back as task arguments, so the
          // server receives exactly what was stored.
          Constants.getPersistence(activity).setFirstName(firstname);
          Constants.getPersistence(activity).setDOBString(dob);
          Constants.getPersistence(activity).setGenderString(gender);

          // The argument order must match the param indices read in each task's doInBackground:
          // sign-up takes email, password, name, date of birth and gender; edit takes user id,
          // name, date of birth and gender.
          if (isNewUser) {
            activity.runOnUiThread(new Runnable() {
              @Override public void run() {
                //save / pull server..
                new NewUserAndProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[] {
                        getEmail(), getPassword(),
                        Constants.getPersistence(activity).getFirstName(),
                        Constants.getPersistence(activity).getDOBString(),
                        Constants.getPersistence(activity).getGenderString()
                    });
              }
            });
          } else {
            activity.runOnUiThread(new Runnable() {
              @Override public void run() {
                //save / pull server..
                new EditProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[] {
                        Constants.getPersistence(activity).getUserID(),
                        Constants.getPersistence(activity).getFirstName(),
                        Constants.getPersistence(activity).getDOBString(),
                        Constants.getPersistence(activity).getGenderString()
                    });
              }
            });
          }
        }
      }
    }
  }

  private void showDatePicker() {
    // The picker opens on the current mDobDate, which is the 26-year default, the stored date, or
    // the last date picked.
    DatePickerFragment date = new DatePickerFragment(mDobDate) {
      @Override public void onDateSet(DatePicker view, int year, int month, int day) {
        super.onDateSet(view, year, month, day);
        // DatePicker months are zero-based, so month + 1 is added. A pick of March therefore
        // builds "year-3-day" before it is parsed with parseFormat.
        mDobDate = DateConversion.convertStringToCalendar(year + "-" + (month + 1) + "-" + day,
            EditUserDetailFragment.this.parseFormat);
        mDobText.setText(
            DateConversion.convertCalendarToString(mDobDate, EditUserDetailFragment.this.displayFormat));
        mDobText.clearFocus();
      }
    };
    date.show(getFragmentManager(), "datePicker");
  }

  /**
   * Copies the bean's name, date of birth and gender into the views, and moves mDobDate to the
   * stored date when one is present.
   */
  private void setupData() {
    mFirstNameText.setText(userProfileBean.getFirstName());
    // The stored string is shown as it is, in parse form, while a date chosen in the picker is
    // shown in displayFormat.
    mDobText.setText(userProfileBean.getDOBString());
    String dobString = userProfileBean.getDOBString();
    if (dobString != null && dobString.length() > 0) {
      Calendar storedDob = DateConversion.convertStringToCalendar(dobString, this.parseFormat);
      // If parsing returns null, mDobDate keeps the default from the constructor.
      if (storedDob != null) {
        mDobDate = storedDob;
      }
    }
    String gender = userProfileBean.getGenderString();
    // The buttons are set only when a stored gender is present. Only its first
    // letter counts, case-insensitively, and anything but M checks female.
    if (gender != null && gender.length() > 0) {
      boolean isMale = "M".equalsIgnoreCase(String.valueOf(gender.charAt(0)));
      mMaleButton.setChecked(isMale);
      mFemaleButton.setChecked(!isMale);
    }
  }

  /**
   * A null response means success. The activity is finished, and the status update is still posted
   * to the UI thread with that null value. Any other string is shown as the status message.
   */
  private void setBroadErrorStatus(final String response) {
    final Activity activity = getActivity();
    if (activity != null) {
      if (response == null) {
        activity.finish();
      }

      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          mStatusText.setText(response);
        }
      });
    }
  }

  /**
   * Sends the sign-up request with the email, the encrypted password and the profile fields. Only
   * when the reply text contains "Success" does it parse the reply with LoginDefaultHandler and
   * store the email.
   */
  private class NewUserAndProfileTask extends AsyncTask<String, Void, String> {

    @Override protected String doInBackground(String... param) {
      String response;

      // Writes the values into column 1 of rows 1 to 6 of the Constants.POST_SIGN_UP array itself,
      // not a copy. Row 0 is left as it is.
      String[][] VALUE_POST_REQUEST = Constants.POST_SIGN_UP;
      VALUE_POST_REQUEST[1][1] = param[0]; //email

      // encryption of password.
      try {
        // The password is encrypted before sending, using the type set in
        // Constants.DATA_ENCRYPTION_TYPE.
        VALUE_POST_REQUEST[2][1] =
            DataEncryption.encryptString(param[1], Constants.DATA_ENCRYPTION_TYPE); //password
      } catch (Exception e1) {
        e1.printStackTrace();
      }

      VALUE_POST_REQUEST[3][1] = "YOUR_APP_KEY"; //app key.

      VALUE_POST_REQUEST[4][1] = param[2]; //FIRST_NAME
      VALUE_POST_REQUEST[5][1] = param[3]; //DATE_OF_BIRTH
      VALUE_POST_REQUEST[6][1] = param[4]; //GENDER

      HttpRequest httpRequest = new HttpRequest(Constants.RESOURCE_URL_TRACKER);
      BufferedInputStream bis = null;
      try {
        bis =
            new BufferedInputStream(httpRequest.makeRequestWithParams(VALUE_POST_REQUEST));
        // Marking at the content length and resetting after the string read lets SaxParser read
        // the same bytes again. The reset works only if reading did not go more than that limit
        // past the mark.
        bis.mark((int) httpRequest.getContentLength());
        String responseString = FileHandler.convertStreamAsString(bis);
        Log.d("editProfile", "Result : " + responseString);
        bis.reset();

        if (responseString.contains("Success")) {
          LoginDefaultHandler defaultHandler = new LoginDefaultHandler(getActivity());
          SaxParser saxParser = new SaxParser(bis, defaultHandler);
          // The email is stored only after a successful reply.
          Constants.SHARED_PERSISTENCE.setEmailID(param[0]);
          response = null;
        } else {
          response = "Unable to update details";
        }
      } catch (Exception e) {
        e.printStackTrace();
        response = "Unable to update details";
      } finally {
        // closeQuietly is still reached when the request threw before bis was assigned.
        IOUtils.closeQuietly(bis);
      }
      return response;
    }

    @Override protected void onPostExecute(String response) {
      super.onPostExecute(response);
      setBroadErrorStatus(response);
    }
  }

  /**
   * Same request, read and reset flow as sign-up, but it sends the user id instead of credentials
   * and parses the reply with EmailAvailableHandler.
   */
  private class EditProfileTask extends AsyncTask<String, Void, String> {

    @Override protected String doInBackground(String... param) {
      String response;
      // Fills rows 1 to 5 of Constants.POST_EDIT_PROFILE in place. Row 0 holds the action, which
      // is logged below.
      String[][] VALUE_POST_REQUEST = Constants.POST_EDIT_PROFILE;
      VALUE_POST_REQUEST[1][1] = param[0]; // userID
      VALUE_POST_REQUEST[2][1] = param[1]; //FIRST_NAME
      VALUE_POST_REQUEST[3][1] = param[2]; //DATE_OF_BIRTH
      VALUE_POST_REQUEST[4][1] = param[3]; //GENDER
      VALUE_POST_REQUEST[5][1] = "YOUR_APP_KEY"; //app key.
      Log.d("editProfile", "action: " + VALUE_POST_REQUEST[0][1]);
      Log.d("editProfile", "Input: " + param[0] + param[1] + param[2] + param[3]);

      HttpRequest httpRequest = new HttpRequest(Constants.RESOURCE_URL_TRACKER);
      BufferedInputStream bis = null;
      try {
        bis =
            new BufferedInputStream(httpRequest.makeRequestWithParams(VALUE_POST_REQUEST));
        bis.mark((int) httpRequest.getContentLength());
        String responseString = FileHandler.convertStreamAsString(bis);
        Log.d("editProfile", "Result : " + responseString);
        bis.reset();

        // A plain substring test on the whole reply decides success; the reply is parsed only in
        // that case.
        if (responseString.contains("Success")) {
          EmailAvailableHandler defaultHandler =
              new EmailAvailableHandler(getAxialActivity());

          SaxParser saxParser = new SaxParser(bis, defaultHandler);
          response = null;
        } else {
          response = "Unable to update details";
        }
      } catch (Exception e) {
        e.printStackTrace();
        response = "Unable to update details";
      } finally {
        IOUtils.closeQuietly(bis);
      }
      return response;
    }

    @Override protected void onPostExecute(String response) {
      super.onPostExecute(response);
      setBroadErrorStatus(response);
    }
  }
}
