/*
 * Runs the weight tracker's setup screens (goal, plan, calorie budget), its settings, main screen,
 * progress and share under Robolectric. WeightPreferences holds the profile and the WEIGHT_TRACKER
 * table holds the log. Before each test, setUp opens the database and makes a fresh
 * WeightPreferences. Tests that need a finished setup call setUpUser first, and the trackers menu
 * then opens the main screen instead of a setup screen. Helpers click dialog buttons, collect
 * dialog pickers, drag the weight tape and run frames. rows() reads the log back with weights in
 * pounds, so the assertions check what is stored whatever units are shown.
 */
package com.belvarel.medical.tracker.myweight;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.healthtracker.HealthTrackerActivity;
import com.belvarel.medical.healthtracker.WeightMenuStrategy;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.myweight.home.MainScreenActivity;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.settings.ActivitiesActivity;
import com.belvarel.medical.tracker.myweight.settings.CalorieBudgetActivity;
import com.belvarel.medical.tracker.myweight.settings.MyGoalActivity;
import com.belvarel.medical.tracker.myweight.settings.MyPlanActivity;
import com.belvarel.medical.tracker.myweight.settings.SettingActivity;
import com.belvarel.medical.tracker.myweight.settings.info.BMIInfoActivity;
import com.belvarel.medical.tracker.myweight.viewprogress.ViewProgressActivity;
import com.belvarel.medical.utils.DateConversion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The weight tracker's jobs, started from the trackers menu as the user starts them; weights are
 * stored in pounds whatever the units shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTrackerTest {

    /**
     * The application context, used both to open the database and to make the preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WeightPreferences prefs;

    @Before
    public void setUp() {
        // Opened before each test, since the helpers and screens all reach the table through
        // DBSQLite.getMyDatabase().
        DBSQLite.openDatabase(context);
        prefs = new WeightPreferences(context);
    }

    @Test
    public void goalScreenStoresWeightsAndHeightThenStartsAFreshLog() {
        // A row from 400 days ago. It must be gone once the goal screen moves on to the plan,
        // which shows that setup starts a fresh log.
        insert(day(-400), 200, "an earlier goal");
        // With no setup saved in prefs, the trackers menu opens the goal screen first.
        Intent goal = openFromTrackersMenu();
        assertEquals(MyGoalActivity.class.getName(), goal.getComponent().getClassName());
        MyGoalActivity screen = Robolectric.buildActivity(MyGoalActivity.class, goal).setup().get();

        screen.findViewById(R.id.mygoal_currentWeightLayout).performClick();
        List<NumberPicker> pickers = pickers();
        // The current weight dialog opens at 165 when no weight is saved yet.
        assertEquals(165, pickers.get(0).getValue());
        pickers.get(0).setValue(180);
        save(ShadowAlertDialog.getLatestAlertDialog());
        screen.findViewById(R.id.mygoal_goalWeightLayout).performClick();
        pickers().get(0).setValue(160);
        save(ShadowAlertDialog.getLatestAlertDialog());

        // Next with no height names what is missing.
        screen.findViewById(R.id.mygoal_nextButton).performClick();
        // Checked word for word, including the trailing space.
        assertEquals("Please enter your Height ",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        screen.findViewById(R.id.mygoal_heightLayout).performClick();
        pickers = pickers();
        // Height opens at 5 feet 7 inches; only the inches picker is changed, to 9, giving 5' 9".
        assertEquals(Arrays.asList(5, 7), Arrays.asList(pickers.get(0).getValue(), pickers.get(1).getValue()));
        pickers.get(1).setValue(9);
        save(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("180 lbs", text(screen, R.id.mygoal_currentWeight));
        assertEquals("5' 9\"", text(screen, R.id.mygoal_Height));

        // The units switch shows the same values in kilograms and centimetres.
        ((CompoundButton) screen.findViewById(R.id.mygoal_unitsToggle)).setChecked(false);
        // Unchecking the toggle switches the units to SI. The figures below are conversions: 160
        // lbs / 2.2046 ≈ 72.6 kg, and 69 in × 2.54 = 175.26 ≈ 175 cm.
        assertEquals("SI", prefs.getUnits());
        assertEquals("72.6 kg", text(screen, R.id.mygoal_goalWeight));
        assertEquals("175 cm", text(screen, R.id.mygoal_Height));
        ((CompoundButton) screen.findViewById(R.id.mygoal_unitsToggle)).setChecked(true);

        // Back in US units, the stored values are still the pounds entered, and height is kept as
        // feet and inches in the form "5.9".
        assertEquals(180f, prefs.getCurrentWeight(), 0.01);
        assertEquals(160f, prefs.getGoalWeight(), 0.01);
        assertEquals("5.9", prefs.getHeight());
        screen.findViewById(R.id.mygoal_nextButton).performClick();
        IntentForResult plan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MyPlanActivity.class.getName(), plan.intent.getComponent().getClassName());
        // After Next the table is empty: the earlier row inserted above was removed.
        assertEquals(0, rows().size());
    }

    @Test
    public void reopeningTheKilogramDialogKeepsTheSavedWeight() {
        // In SI units the dialog has two pickers, whole kilograms and tenths, so 72 and 6 mean
        // 72.6 kg.
        prefs.setUnits("SI");
        MyGoalActivity screen = Robolectric.buildActivity(MyGoalActivity.class,
                new Intent(context, MyGoalActivity.class)).setup().get();
        screen.findViewById(R.id.mygoal_currentWeightLayout).performClick();
        pickers().get(0).setValue(72);
        pickers().get(1).setValue(6);
        save(ShadowAlertDialog.getLatestAlertDialog());
        // The weight as stored after the first save, converted from the kilograms entered.
        float saved = prefs.getCurrentWeight();

        // Opening the dialog again shows 72.6, and saving it unchanged keeps the weight.
        screen.findViewById(R.id.mygoal_currentWeightLayout).performClick();
        List<NumberPicker> pickers = pickers();
        // The stored pounds are converted back to the same 72 and 6, so the dialog shows what was
        // entered.
        assertEquals(Arrays.asList(72, 6), Arrays.asList(pickers.get(0).getValue(), pickers.get(1).getValue()));
        save(ShadowAlertDialog.getLatestAlertDialog());
        // Saving the reopened dialog unchanged gives back the stored value to within 0.001, so
        // opening and saving it does not change the weight.
        assertEquals(saved, prefs.getCurrentWeight(), 0.001);
    }

    @Test
    public void planAndCalorieBudgetFinishTheSetup() {
        prefs.setCurrentWeight(180);
        prefs.setGoalWeight(160);
        prefs.setHeight("5.9");
        MyPlanActivity plan = Robolectric.buildActivity(MyPlanActivity.class,
                new Intent(context, MyPlanActivity.class)).setup().get();
        ListView plans = (ListView) plan.findViewById(R.id.planListView);
        // The first plan on the list is the fastest one.
        assertEquals("Lose 2 lbs per week", plans.getAdapter().getItem(0));
        // Choosing row 2 stores plan 2 and plan type 1. The date below follows from 180 − 160 = 20
        // lbs.
        plans.performItemClick(plans.getAdapter().getView(2, null, plans), 2, 2);
        assertEquals(2, prefs.getMyPlan());
        assertEquals(1, prefs.getMyPlanType());
        // 20 lbs at 1 lb a week is 140 days away.
        assertEquals(longDate(140), text(plan, R.id.myPlanDate));

        plan.findViewById(R.id.myplan_nextButton).performClick();
        IntentForResult next = shadowOf(plan).getNextStartedActivityForResult();
        // This request code is the one the budget screen later returns as its result when Done is
        // pressed.
        assertEquals(100, next.requestCode);
        CalorieBudgetActivity budget = Robolectric.buildActivity(CalorieBudgetActivity.class, next.intent).setup().get();

        budget.findViewById(R.id.calorie_BirthLayout).performClick();
        // The birth date dialog is the latest dialog shown. save() clicks its positive button;
        // DatePickerDialog is an AlertDialog, so it fits save().
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1980, Calendar.JANUARY, 15);
        save(date);
        // The date is shown and stored as the same formatted string.
        assertEquals("January 15, 1980", text(budget, R.id.calorie_birth));
        assertEquals("January 15, 1980", prefs.getDateOfBirth());

        budget.findViewById(R.id.calorie_sexLayout).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sex list is Female; the choice only takes effect when the dialog is saved.
        shadowOf(sex).clickOnItem(1);
        save(sex);
        assertEquals("Female", text(budget, R.id.calorie_sex));

        budget.findViewById(R.id.calorie_activityLayout).performClick();
        IntentForResult pick = shadowOf(budget).getNextStartedActivityForResult();
        ActivitiesActivity activities = Robolectric.buildActivity(ActivitiesActivity.class, pick.intent).setup().get();
        ListView levels = activities.getListView();
        // Row 2 is the Moderate level. The check mark is shown only on the chosen row; row 0 stays
        // invisible.
        levels.performItemClick(levels.getAdapter().getView(2, null, levels), 2, 2);
        assertEquals(View.VISIBLE, levels.getAdapter().getView(2, null, levels).findViewById(R.id.activityCheck).getVisibility());
        assertEquals(View.INVISIBLE, levels.getAdapter().getView(0, null, levels).findViewById(R.id.activityCheck).getVisibility());
        shadowOf(activities).clickMenuItem(R.id.menu_item_save);
        // Saving stores the level in prefs and returns 500, which is passed to the budget screen
        // so it shows the new level.
        assertEquals(500, shadowOf(activities).getResultCode());
        assertEquals(2, prefs.getMyActivity());
        shadowOf(budget).receiveResult(pick.intent, 500, null);
        assertEquals("Moderate", text(budget, R.id.calorie_activityText));

        // Harris-Benedict for a woman, times the moderate factor, less the plan's 500 kcal.
        double kg = 180 / 2.2046225, cm = 5 * 30.48 + 9 * 2.54;
        // kg ≈ 81.65 and cm = 175.26 (5 ft 9 in). Age is in years as days since birth divided by
        // 365, so the expected figure changes from day to day.
        double age = ChronoUnit.DAYS.between(LocalDate.of(1980, 1, 15), LocalDate.now()) / 365.0;
        long kcal = Math.round((655.1 + 9.563 * kg + 1.850 * cm - 4.676 * age) * 1.4625 - 500);
        String shown = text(budget, R.id.myCalorie);
        assertTrue(shown, shown.endsWith(" calories per day"));
        // A tolerance of 2 calories allows for rounding and age differing slightly between this
        // formula and the screen's.
        assertEquals(kcal, Long.parseLong(shown.split(" ")[0]), 2);

        budget.findViewById(R.id.calorie_doneButton).performClick();
        assertEquals(100, shadowOf(budget).getResultCode());
        // Done marks the calorie setup as finished and logs the current weight, 180, as today's
        // first row with an empty comment, then starts the settings screen.
        assertTrue(prefs.isCalorieSet());
        assertEquals(Arrays.asList(today() + " 180.0 "), rows());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(budget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheProfileChangeThePlanAndEndTheFirstRun() {
        setUpUser();
        // Calorie setup is done but settings are not, so the trackers menu opens the settings
        // screen.
        prefs.saveSettings(false);
        Intent intent = openFromTrackersMenu();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("160 lbs", text(settings, R.id.settings_goalWeight));
        assertEquals("5' 9\"", text(settings, R.id.settings_height));
        assertEquals("Female", text(settings, R.id.settings_sex));
        assertEquals("Moderate", text(settings, R.id.settings_activityText));
        assertEquals("Lose 1 lb per week", text(settings, R.id.settings_planText));

        settings.findViewById(R.id.settings_planLayout).performClick();
        IntentForResult change = shadowOf(settings).getNextStartedActivityForResult();
        MyPlanActivity plan = Robolectric.buildActivity(MyPlanActivity.class, change.intent).setup().get();
        // Opened from settings, the plan screen's button reads Done instead of the next step in
        // setup.
        assertEquals("Done", text(plan, R.id.myplan_nextButton));
        ListView plans = (ListView) plan.findViewById(R.id.planListView);
        plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
        plan.findViewById(R.id.myplan_nextButton).performClick();
        assertEquals(500, shadowOf(plan).getResultCode());
        shadowOf(settings).receiveResult(change.intent, 500, null);
        // The settings screen reloads the plan when given the 500 result, so row 0's plan shows.
        assertEquals("Lose 2 lbs per week", text(settings, R.id.settings_planText));

        settings.findViewById(R.id.settings_heightLayout).performClick();
        pickers().get(0).setValue(6);
        pickers().get(1).setValue(0);
        save(ShadowAlertDialog.getLatestAlertDialog());
        // Height 6 feet 0 inches is stored as "6.0".
        assertEquals("6.0", prefs.getHeight());

        settings.findViewById(R.id.settings_doneButton).performClick();
        assertTrue(prefs.isSettingsSet());
        assertEquals(MainScreenActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Done saves the settings flag, starts the main screen and finishes settings, so the next
        // menu tap goes straight to the main screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void mainScreenLogsAndChangesADaysWeightAndComment() {
        setUpUser();
        insert(day(-1), 182, "before the trip");
        MainScreenActivity main = openMainScreen();
        assertEquals(today(), text(main, R.id.selectionDate));
        assertEquals("lbs", text(main, R.id.weightUnit));
        // Today has no entry: the tape starts at the nearest earlier one, with no comment.
        assertEquals("182.0", text(main, R.id.weightText));
        assertEquals("", text(main, R.id.commentText));

        moveTape(main, 181.5);
        assertEquals("181.5", text(main, R.id.weightText));
        // BMI for 181.5 lbs at 5' 9": 82.33 kg / 1.7526² m ≈ 26.8.
        assertEquals("26.8", text(main, R.id.bmiText));
        ((TextView) main.findViewById(R.id.commentText)).setText("Bob's run");
        main.findViewById(R.id.saveButton).performClick();
        // Saving today adds a new row; yesterday's row keeps its weight and comment.
        assertEquals(Arrays.asList(day(-1) + " 182.0 before the trip", today() + " 181.5 Bob's run"), rows());

        // Picking yesterday loads its entry; saving again changes that row.
        main.findViewById(R.id.selectionDate).performClick();
        // Lets the click's posted work run so the date dialog exists before it is read.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        save(picker);
        // Frames are run so the tape can scroll to the loaded date's weight before it is read.
        settle(main);
        assertEquals("before the trip", text(main, R.id.commentText));
        assertEquals("182.0", text(main, R.id.weightText));
        moveTape(main, 183);
        main.findViewById(R.id.saveButton).performClick();
        // Still two rows: yesterday's row is updated to 183 and keeps its comment.
        assertEquals(Arrays.asList(day(-1) + " 183.0 before the trip", today() + " 181.5 Bob's run"), rows());

        main.findViewById(R.id.bmiText).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(BMIInfoActivity.class.getName(), info.getComponent().getClassName());
        Robolectric.buildActivity(BMIInfoActivity.class, info).setup();
    }

    @Test
    public void unitsChangedInSettingsAreUsedWhenTheMainScreenSaves() throws InterruptedException {
        setUpUser();
        SyncedAccount account = new SyncedAccount();
        MainScreenActivity main = openMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_settings);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts settings with request code 6; the result comes back under that
        // code.
        assertEquals(6, open.requestCode);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, open.intent).setup();
        SettingActivity settings = controller.get();
        ((CompoundButton) settings.findViewById(R.id.settings_unitsToggle)).setChecked(false);
        assertEquals("72.6 kg", text(settings, R.id.settings_goalWeight));
        assertEquals("175 cm", text(settings, R.id.settings_height));
        // Back is how the settings are left here. Its result code is passed to the main screen,
        // which then reloads the units.
        settings.onBackPressed();
        shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), null);
        settle(main);

        assertEquals("kg", text(main, R.id.weightUnit));
        moveTape(main, 80);
        main.findViewById(R.id.saveButton).performClick();
        // 80 kg is saved as 80 × 2.2046 ≈ 176.4 lbs, so the log stays in pounds after the switch
        // to SI.
        assertEquals(Arrays.asList(today() + " 176.4 "), rows());
        // With auto sync on, the saved weight is backed up to the user's account.
        assertTrue(account.backupOf("weight").contains("<Weight>176."));
    }

    @Test
    public void aDraggedTapeSnapsToATenthWhenLetGo() {
        setUpUser();
        MainScreenActivity main = openMainScreen();
        ViewGroup meter = (ViewGroup) main.findViewById(R.id.horizontalMeterView);
        HorizontalScrollView tape = (HorizontalScrollView) meter.getChildAt(0);
        // The scroll position before the drag, so the check below can show the tape moved forward.
        int start = tape.getScrollX();
        // A slow drag, held still before the finger lifts, so the tape does not fling.
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 20, 0));
        // The finger moves 87 px to the left in all (200 to 113), which scrolls the tape forward.
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 150, 20, 0));
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, 113, 20, 0));
        // The finger stays at 113 for 700 ms before lifting, so the release speed is near zero.
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, 113, 20, 0));
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 113, 20, 0));
        settle(main);
        assertTrue(tape.getScrollX() > start);
        // widthPixels / 40 is the space for a tenth of a unit on moveTape's scale, so the position
        // must be a whole number of these.
        assertEquals(0, tape.getScrollX() % (main.getResources().getDisplayMetrics().widthPixels / 40));
    }

    @Test
    public void progressShowsStatisticsAndMonthGraphs() throws InterruptedException {
        setUpUser();
        // Three entries, 40 days apart end to end: 186 down to 175 is 11 lbs lost.
        insert(day(-40), 186, "start");
        insert(day(-10), 180, "");
        insert(today(), 175, "evening run");
        MainScreenActivity main = openMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_graph);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewProgressActivity.class.getName(), intent.getComponent().getClassName());
        ViewProgressActivity progress = Robolectric.buildActivity(ViewProgressActivity.class, intent).setup().get();
        FrameLayout frame = (FrameLayout) progress.findViewById(R.id.frameLayout);
        waitFor(() -> frame.getChildCount() > 0);

        assertEquals("lost", text(progress, R.id.myWeightStatusText));
        // 11 lbs over 40 days.
        assertEquals("11.0 lbs", text(progress, R.id.myWeightStatus));
        // Remaining is 175 − 160 = 15 lbs. The per-day figure is 11 / 40 = 0.275, shown as 0.3,
        // and per week it is 0.275 × 7 = 1.925, shown as 1.9.
        assertEquals("15.0 lbs", text(progress, R.id.myRemainingWeight));
        assertEquals("0.3 lbs", text(progress, R.id.myWeightPerDayAverage));
        assertEquals("1.9 lbs", text(progress, R.id.myWeightPerWeekAverage));
        // 15 lbs at the plan's 1 lb a week is 15 weeks, or 105 days.
        assertEquals(longDate(105), text(progress, R.id.reach_goal));
        ListView log = (ListView) progress.findViewById(R.id.commentListView);
        // The list has four items for the three entries, and the newest entry sits at position 1.
        assertEquals(4, log.getAdapter().getCount());
        View newest = log.getAdapter().getView(1, null, log);
        assertEquals("175.0 lbs", ((TextView) newest.findViewById(R.id.weightText)).getText().toString());
        assertEquals("evening run", ((TextView) newest.findViewById(R.id.commentText)).getText().toString());

        progress.findViewById(R.id.graphButton).performClick();
        ViewFlipper flipper = (ViewFlipper) frame.getChildAt(0);
        draw(flipper);
        Calendar month = Calendar.getInstance();
        assertEquals(DateConversion.convertCalendarToString(month, "MMM").toUpperCase(),
                ((TextView) flipper.getCurrentView().findViewById(R.id.monthText)).getText().toString());
        // A touch on the left arrow goes back one month. The expected name is taken from the first
        // of the current month minus one month.
        touch(flipper.getCurrentView().findViewById(R.id.monthSelectorLeftArrow));
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        assertEquals(DateConversion.convertCalendarToString(month, "MMM").toUpperCase(),
                ((TextView) flipper.getCurrentView().findViewById(R.id.monthText)).getText().toString());
        draw(flipper);
        // A swipe to the left comes forward again, to this month.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(DateConversion.convertCalendarToString(Calendar.getInstance(), "MMM").toUpperCase(),
                ((TextView) flipper.getCurrentView().findViewById(R.id.monthText)).getText().toString());

        touch(progress.findViewById(R.id.doneButton));
        // Done is pressed by touch; it clears the main screen's static isMenuPressed flag and
        // finishes the progress screen.
        assertFalse(MainScreenActivity.isMenuPressed);
        assertTrue(progress.isFinishing());
    }

    @Test
    public void shareSendsTheProgressAndLog() {
        setUpUser();
        // Lost 1.5 lbs over one day: 1.5 a day, and 1.5 × 7 = 10.5 a week.
        insert(day(-1), 176.5f, "start");
        insert(today(), 175, "evening run");
        MainScreenActivity main = openMainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share intent is wrapped in a chooser; the ACTION_SEND mail is inside as its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My Weight Progress", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("My current weight: 175.0 lbs"));
        assertTrue(body, body.contains("Total weight lost: 1.5 lbs"));
        assertTrue(body, body.contains("Average daily weight lost: 1.5 lbs"));
        assertTrue(body, body.contains("Average weekly weight lost: 10.5 lbs"));
        String today = DateConversion.convertCalendarToString(Calendar.getInstance(), "dd-MMM-yyyy");
        // The log line holds the date, the weight and a BMI of 25.8 (175 lbs = 79.38 kg, /
        // 1.7526²), then the comment, with the spacing checked exactly.
        assertTrue(body, body.contains(today + "   175.0   25.8     evening run"));
    }

    // ---- helpers ----

    /** A user who has been through the setup: 180 to 160 lbs at 1 lb a week, 5' 9". */
    private void setUpUser() {
        // US units, so screens show lbs and feet; weights are in pounds and height is feet.inches
        // as a string.
        prefs.setUnits("US");
        prefs.setCurrentWeight(180);
        prefs.setGoalWeight(160);
        prefs.setHeight("5.9");
        prefs.setDateOfBirth("January 15, 1980");
        prefs.setSex("Female");
        // Activity 2 is the Moderate level and plan 2 is 1 lb a week, as the settings test shows.
        prefs.setMyActivity(2);
        prefs.setMyPlan(2);
        prefs.saveCalorie(true);
        // Both flags are set, so the trackers menu opens the main screen instead of a setup
        // screen.
        prefs.saveSettings(true);
    }

    /** Taps the weight tracker in the trackers menu and gives the screen it opens. */
    private Intent openFromTrackersMenu() {
        HealthTrackerActivity menu = Robolectric.buildActivity(HealthTrackerActivity.class).setup().get();
        // The menu's rows follow the tracker_menu_activity string array. The weight row is the
        // index of WeightMenuStrategy's class name there; it is clicked with a null view.
        int row = Arrays.asList(menu.getResources().getStringArray(R.array.tracker_menu_activity))
                .indexOf(WeightMenuStrategy.class.getName());
        menu.getListView().performItemClick(null, row, row);
        return shadowOf(menu).getNextStartedActivity();
    }

    private MainScreenActivity openMainScreen() {
        Intent intent = openFromTrackersMenu();
        assertEquals(MainScreenActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so the decor view has a size. settle() needs that, since
        // a bitmap of zero width or height can't be created.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, intent).setup().visible().get();
        settle(main);
        return main;
    }

    /** Drags the tape so that the given weight is under the centre mark. */
    private static void moveTape(MainScreenActivity main, double weight) {
        HorizontalScrollView tape = (HorizontalScrollView) ((ViewGroup) main.findViewById(R.id.horizontalMeterView)).getChildAt(0);
        // One unit of weight is ten tick spacings of widthPixels / 40. For a 480 px screen that is
        // 12 px a tick and 120 px a unit, so 181.5 scrolls to 21780.
        int division = main.getResources().getDisplayMetrics().widthPixels / 40 * 10;
        tape.scrollTo((int) Math.round(weight * division), 0);
        // Runs the scroll's posted work so the screen shows the new weight.
        idle();
    }

    /**
     * Lets the tape reach the weight the screen scrolled it to: it waits half a second, then
     * scrolls smoothly, a step at each frame drawn.
     */
    private static void settle(MainScreenActivity main) {
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 125 frames of 16 ms is 2 seconds, long enough for the half-second wait plus the smooth
        // scroll. Each frame draws the screen so the scroll can take its next step.
        for (int i = 0; i < 125; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    private static void idle() {
        // Runs all tasks due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AlertDialog dialog) {
        // Clicks the positive button, then runs the work it posts so that prefs and the screen are
        // up to date before the next check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<NumberPicker> pickers() {
        List<NumberPicker> found = new ArrayList<>();
        // Only the latest alert dialog is searched, so any dialog opened must be the newest one.
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth first in child order, so pickers come in layout order: whole pounds, kilograms or feet
     * first, then tenths or inches. A picker's own children are not searched.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * A tap made of touch events rather than performClick, for views that act on touch; the looper
     * then runs whatever the touch posted.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
        view.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void insert(String date, float weight, String comment) {
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        // The weight is stored in pounds, whatever units the screens are set to.
        values.put("WEIGHT", weight);
        values.put("COMMENT", comment);
        DBSQLite.getMyDatabase().insert("WEIGHT_TRACKER", null, values);
    }

    /** Every row as "date weight comment", oldest first. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor c = DBSQLite.getMyDatabase().rawQuery("SELECT DATE, WEIGHT, COMMENT FROM WEIGHT_TRACKER ORDER BY DATE", null);
        while (c.moveToNext()) {
            // Formatted with Locale.US so the decimal point does not depend on the device's
            // locale. An empty comment leaves a trailing space, as in "180.0 ".
            rows.add(c.getString(0) + " " + String.format(Locale.US, "%.1f", c.getDouble(1)) + " " + c.getString(2));
        }
        c.close();
        return rows;
    }

    private static String today() {
        return day(0);
    }

    private static String day(int offset) {
        // LocalDate.toString gives yyyy-MM-dd, the form the rows compare against as stored dates.
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String longDate(int daysFromNow) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysFromNow);
        // Formatted in the default locale as month name, two-digit day and year, the form the plan
        // and progress screens show.
        return new SimpleDateFormat("MMMM dd, yyyy").format(cal.getTime());
    }
}
