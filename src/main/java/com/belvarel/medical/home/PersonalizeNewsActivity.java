/*
 * Walks the user through personalization fragments shown one at a time in the content frame. The
 * steps are conditions, goals, then birth date and gender, or only the step chosen by the start
 * intent's extras. The fragment list and the cursor are static and are reset in onCreate.
 * setFragmentDone shows the fragment at the cursor and then advances it. Past the end, it marks
 * news as personalized, sets a refresh result and finishes. Back and Up both step back one
 * fragment, finishing when there is none before it.
 */
package com.belvarel.medical.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.ConditionType;
import com.belvarel.medical.models.GoalType;

import java.util.ArrayList;

public class PersonalizeNewsActivity extends BaseActivity {

    public static final int CONDITIONS = 0;
    public static final int GOALS = 1;
    public static final int BIRTHDATE = 2;

    /**
     * This is the index of the next fragment to show, so it is one past the fragment on screen.
     * Being static, it is shared by all instances of this activity.
     */
    public static int sPosition = 0;
    static ArrayList<Fragment> sFragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        Bundle bundle = startIntent.getExtras();
        sFragmentList.clear();
        sPosition = 0;

        setContentView(R.layout.content_frame);

        if (bundle != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so extras without it select
            // CONDITIONS. An unknown value adds no fragment, so setFragmentDone finishes at once
            // and marks news as personalized.
            int fragType = bundle.getInt(Constants.BUNDLE_SELECTION_ID);

            switch (fragType)
            {
                case CONDITIONS:
                    sFragmentList.add(AddInterestsFragment.newInstance(new ConditionType()));
                    break;
                case GOALS:
                    sFragmentList.add(AddInterestsFragment.newInstance(new GoalType()));
                    break;
                case BIRTHDATE:
                    sFragmentList.add(new BirthAndGenderFragment());
            }
        }
        else
        {
            sFragmentList.add(AddInterestsFragment.newInstance(new ConditionType()));
            sFragmentList.add(AddInterestsFragment.newInstance(new GoalType()));
            sFragmentList.add(new BirthAndGenderFragment());
        }

        setFragmentDone();
    }

    public void setFragmentDone()
    {
        // Once the cursor passes the last fragment, the flow is complete.
        if (sPosition >= sFragmentList.size())
        {
            Constants.getPersistence(this).setNewsPersonalized(true);

            setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
            finish();
            return;
        }

        Fragment nextItem = sFragmentList.get(sPosition);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ta = fragmentManager.beginTransaction();

        // The fragment is replaced without adding to the back stack, so going back is handled
        // through sPosition instead.
        ta.replace(android.R.id.primary, nextItem);
        ta.commit();

        sPosition++;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // back steps to the previous fragment instead of leaving the activity
            case KeyEvent.KEYCODE_BACK:
                goBackNotUpSoIPhoneTestersDontGetConfused();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void goBackNotUpSoIPhoneTestersDontGetConfused()
    {
        // The first decrement undoes the increment made after showing, and the second moves to the
        // previous fragment. For example, showing fragment 1 leaves sPosition at 2, and two
        // decrements give 0, so fragment 0 is shown and sPosition becomes 1. From the first
        // fragment, sPosition goes from 1 to -1, and the activity finishes.
        sPosition--;
        sPosition--;

        if (sPosition < 0 || sPosition > sFragmentList.size())
        {
            finish();
            return;
        }

        setFragmentDone();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                goBackNotUpSoIPhoneTestersDontGetConfused();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
