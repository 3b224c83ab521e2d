/*
 * Robolectric tests of the pills history screen: its list grouped by day, sharing it as text
 * through a chooser, clearing it, and narrowing it to one medication or patient. The setup writes
 * five past doses over yesterday and the day before, then reaches the history screen as a user
 * does, from the schedule screen's menu. The private helpers drive the share dialog and the filter
 * screen and return the sent text or the filtered screen, so each test asserts on what was sent or
 * shown.
 */
package com.belvarel.medical.tracker.mypills.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.PillsData;
import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private HistoryActivity history;

	@Before
	public void setUp() {
		// Ann has three Aspirin doses, two yesterday and one the day before; Bob has one Aspirin
		// dose and Cy one Zinc dose, both yesterday. The taken flags differ, so both Taken and Not
		// Taken lines appear.
		int aspirin = PillsData.medication("Aspirin");
		int forAnn = PillsData.reminder(aspirin, PillsData.patient("Ann"), "9:00 AM,9:00 PM");
		PillsData.dose(forAnn, -1, 9, true);
		PillsData.dose(forAnn, -1, 21, false);
		PillsData.dose(forAnn, -2, 9, true);
		PillsData.dose(PillsData.reminder(aspirin, PillsData.patient("Bob"), "12:00 PM"), -1, 12, false);
		PillsData.dose(PillsData.reminder(PillsData.medication("Zinc"), PillsData.patient("Cy"), "8:00 AM"), -1, 8, true);
		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		shadowOf(schedule).clickMenuItem(R.id.menu_item_history);
		// The history screen is built from the intent the schedule menu started, so it gets
		// whatever extras that screen passes.
		history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
	}

	private String mailed(android.app.Activity activity, int choice) {
		shadowOf(activity).clickMenuItem(R.id.menu_item_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started intent is a chooser; the send intent, and with it the shared text, sits in
		// its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
	}

	@Test
	public void showsMailsAndClearsTheHistory() {
		ListView list = (ListView) history.findViewById(R.id.listView);
		// two days: their headers and five doses
		assertEquals(7, list.getAdapter().getCount());
		String text = mailed(history, 2);
		assertTrue(text, text.contains("Aspirin | Bob | 12:00 PM | Tablet | 1 | Not Taken"));
		assertTrue(text, text.contains("Zinc | Cy | 8:00 AM | Tablet | 1 | Taken"));

		shadowOf(history).clickMenuItem(R.id.menu_item_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The first entry of the share dialog clears the history instead of sending it: a clear
		// date is stored and the list is hidden.
		assertNotEquals("", new PillsSharedPersistence(history).getHistoryClearDate());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void mailsThisMonthWithoutLastYear() {
		PillsData.dose(PillsData.reminder(PillsData.medication("Iron"), PillsData.patient("Dee"), "8:00 AM"), -365, 8, true);
		// The screen is rebuilt without an intent so that it reads the dose from a year ago, which
		// was written after the setup.
		history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		String text = mailed(history, 1);
		assertTrue(text, text.contains("this month"));
		assertFalse(text, text.contains("Iron"));
	}

	private ClearFilterActivity filter(int position) {
		shadowOf(history).clickMenuItem(R.id.menu_item_filter);
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		ListView choices = (ListView) filter.findViewById(R.id.listView);
		// Clicking a filter choice starts the filtered screen, which is then built from that
		// intent.
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
		return Robolectric.buildActivity(ClearFilterActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
	}

	@Test
	public void filtersByMedicationOrPatient() {
		ClearFilterActivity filtered = filter(1);
		ListView list = (ListView) filtered.findViewById(R.id.listView);
		// the Aspirin doses of both patients, once each, under their two days
		assertEquals(6, list.getAdapter().getCount());
		String text = mailed(filtered, 2);
		assertTrue(text, text.contains("filtered by Aspirin"));
		assertTrue(text, !text.contains("Zinc"));

		// rows: medications header, Aspirin, Zinc, patients header, Ann, Bob, Cy
		filtered = filter(5);
		// Bob has only his dose from yesterday: one day header and one dose row.
		assertEquals(2, ((ListView) filtered.findViewById(R.id.listView)).getAdapter().getCount());
		text = mailed(filtered, 2);
		assertTrue(text, text.contains("filtered by Bob"));
		assertTrue(text, text.contains("Aspirin | Bob | 12:00 PM"));
	}
}
