/*
 * Lists the stored insurance records and opens screens to add or view them. loadListView reads
 * every INSURANCE row into InsuranceBean objects and sets an InsuranceAdapter over them. It runs
 * in onCreate and again whenever a child activity returns RESULT_CODE_REFRESH_ACTIVITY. Tapping a
 * row opens InsuranceInfoActivity with that row's USER_ID. Tapping the empty view or the add menu
 * item opens AddInsuranceActivity. Both launches pass RESULT_CODE_REFRESH_ACTIVITY as the request
 * code, and onActivityResult looks only at the result code.
 */
package com.belvarel.medical.insurance;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.belvarel.app.AxialListActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.InsuranceBean;
import com.belvarel.medical.stats.StatTracker;

import java.util.ArrayList;

public class InsuranceActivity extends AxialListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StatTracker.track(this, R.string.track_insurance_profile);

        setContentView(R.layout.insurance);

        // Tapping the layout's android.R.id.empty view starts the add flow, the same as the add
        // menu item.
        findViewById(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            /**
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                openAddInsurance();
            }
        });
        loadListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is tested and the request code is ignored; any other result, such
        // as a back press in the child, leaves the current list as it is.
        if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            loadListView();
        }

    }

    /**
     * (non-Javadoc)
     * @see com.belvarel.app.AxialListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition returns the adapter's getItem, so this is the InsuranceBean at that
        // index.
        InsuranceBean insuranceBean = (InsuranceBean) l.getItemAtPosition(position);
        if (insuranceBean != null) {
            // The bean's id is USER_ID from the table, passed under BUNDLE_SELECTION_ID;
            // InsuranceInfoActivity reads it back with getInt.
            startActivityForResult(
                    new Intent(this, InsuranceInfoActivity.class).putExtra(Constants.BUNDLE_SELECTION_ID, insuranceBean.getId()),
                    Constants.RESULT_CODE_REFRESH_ACTIVITY);
            super.onListItemClick(l, v, position, id);
        }
    }

    private void openAddInsurance() {
        startActivityForResult(new Intent(this, AddInsuranceActivity.class), Constants.RESULT_CODE_REFRESH_ACTIVITY);
    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean flag;
        // Only the add item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
        case R.id.menu_item_add:
            openAddInsurance();
            flag = true;
            break;

        default:
            flag = super.onMenuItemSelected(featureId, item);
            break;
        }
        return flag;
    }

    /**
     * set ListAdapter
     */
    private void loadListView() {
        // A fresh list is built on each call and a new adapter replaces the old one, so a reload
        // after add, edit or delete shows the table as it is now.
        ArrayList<InsuranceBean> insuranceBeanList = new ArrayList<InsuranceBean>();
        // Only the small user thumbnail is read, not the card images. Columns are looked up by
        // name, so their order in the SELECT does not matter.
        Cursor insuranceCursor = Constants
                .getDBConnection(this)
                .select("SELECT USER_ID,PATIENT_NAME,DOB,INSURANCE_CARRIER,GROUP_NUMBER,MEMBER_NUMBER,PHONE_NUMBER,NOTES,USER_IMAGE_THUMBNAIL FROM INSURANCE");
        // moveToNext starts before the first row, so an empty table gives an empty list and no
        // iterations.
        while (insuranceCursor.moveToNext()) {
            // This nine-argument constructor takes only the user thumbnail. InsuranceInfoActivity
            // uses an eleven-argument form that also takes the front and back card images.
            insuranceBeanList
                    .add(new InsuranceBean(
                            insuranceCursor.getInt(insuranceCursor.getColumnIndex("USER_ID")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("PATIENT_NAME")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("DOB")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("INSURANCE_CARRIER")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("GROUP_NUMBER")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("MEMBER_NUMBER")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("PHONE_NUMBER")),
                            insuranceCursor.getString(insuranceCursor.getColumnIndex("NOTES")),
                            insuranceCursor.getBlob(insuranceCursor.getColumnIndex("USER_IMAGE_THUMBNAIL"))));
        }
        // All values are copied into beans before the close, so the adapter does not depend on the
        // cursor.
        insuranceCursor.close();
        setListAdapter(new InsuranceAdapter(this, R.layout.insurance_list, insuranceBeanList));
    }
}
