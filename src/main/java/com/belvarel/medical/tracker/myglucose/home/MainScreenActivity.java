package com.belvarel.medical.tracker.myglucose.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.myglucose.Glucose_Constants;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.EmailComposerView;
import com.belvarel.medical.tracker.myglucose.viewprogress.ViewProgressActivity;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.FileHandler;
import com.belvarel.medical.utils.UIWarnings;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Home screen of the glucose tracker. The flipper's first child is the record list and the next
 * one is the diabetes info page. Request code 13 opens the entry editor and 500 opens the progress
 * page.
 */
public class MainScreenActivity extends BaseActivity
{
    private WebView mWebView;

    private ViewFlipper mViewFlipper;

    private EmailComposerView emailComposerView;

    private MainScreenListingAdapter mainScreenListingAdapter;

    private ListView listView;

    public static boolean isMenuPressed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Track view
        StatTracker.track( this, R.string.track_glucose_tracker );

        super.onCreate( savedInstanceState );

        setContentView( R.layout.glucose_mainscreen );

        // Display a warning depending on the device encryption status
        UIWarnings.displayWarningOnDeviceEncryptionStatus( this );

        // Hide the application icon
        getActionBar().setIcon( android.R.color.transparent );

        // Setting up the flipper for switching from Diabetes Info to Main
        // Activity
        mViewFlipper = (ViewFlipper)findViewById( R.id.glucose_flipper );

        mViewFlipper.setInAnimation( this, android.R.anim.fade_in );

        mViewFlipper.setOutAnimation( this, android.R.anim.fade_out );

        // Loading the information regarding the diabetes to the WEBVIEW
        mWebView = (WebView)findViewById( R.id.diabetes );
        // If the info page fails to load, only a toast is shown. setupPreferences still runs
        // below, so the list is set up either way.
        try
        {
            String summary = FileHandler.convertStreamAsString( getResources().openRawResource(
                    R.raw.glucose ) );
            mWebView.loadDataWithBaseURL( "file:///assets/", summary, "text/html", "UTF-8",
                    "file://assets/about.html" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Toast.makeText( this, getString( R.string.glucose_diabetes ), Toast.LENGTH_SHORT ).show();
        }
        setupPreferences();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A sync runs only when the entry editor (request 13) comes back with result code 500. The
        // list is reloaded whenever any started activity returns.
        if ( (resultCode == Glucose_Constants.REFRESH_ACTIVITY) && (requestCode == Glucose_Constants.REQ_GLUCOSE_ENTRY_ACTIVITY) )
        {
            autoSyncTimer();
        }
        fetchSelectedDateRecords();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflating the custom menu created
        getMenuInflater().inflate( R.menu.tracker_menu_with_info, menu );

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // isShown is true only while the info page is the visible child of the flipper. Flipping
        // the page must therefore be followed by invalidateOptionsMenu so this method runs again.
        boolean isDiabetesShown = mWebView.isShown();

        // If the diabetes is shown on the screen then only the close button is
        // visible
        menu.findItem( R.id.menu_item_close ).setVisible( isDiabetesShown );

        // else all the others option should be visible and not the close option
        menu.findItem( R.id.menu_item_info ).setVisible( !isDiabetesShown );

        menu.findItem( R.id.menu_item_share ).setVisible( !isDiabetesShown );

        menu.findItem( R.id.menu_item_graph ).setVisible( !isDiabetesShown );

        menu.findItem( R.id.menu_item_add ).setVisible( !isDiabetesShown );

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch ( item.getItemId() )
        {

        // The add item and the add button share one path, so both open the editor with no record.
        case R.id.menu_item_add: // Calls onClick which starts the activity for
            // result
            onClick( null );
            break;

        case R.id.menu_item_share:
            emailReport();
            break;

        case R.id.menu_item_info:
            showDiabetesInfo();
            break;

        case R.id.menu_item_graph:
            // This is set before the progress page opens. It is static and is only ever set to
            // true in this class, so it stays set for the life of the process.
            isMenuPressed = true;
            openViewProgressPage();
            break;

        case R.id.menu_item_close:
            // This returns to the list. invalidateOptionsMenu swaps the close item back for the
            // list actions.
            mViewFlipper.showPrevious();
            invalidateOptionsMenu();
            break;

        default:
            result = false;
            break;
        }

        return result;
    }

    /**
     * The menu option to email a report
     */
    private void emailReport()
    {
        StatTracker.track_task( this, R.string.track_glucose_tracker, R.string.track_email_reports_task );
        emailComposerView.showMyEmail();
    }

    /**
     * The menu option to show diabetes info
     */
    private void showDiabetesInfo()
    {
        StatTracker.track_task( this, R.string.track_glucose_tracker, R.string.track_info_task );
        mViewFlipper.showNext(); // The current screen is the listview of main
        // and on clicking information it shows diabetes info
        invalidateOptionsMenu();
    }

    /**
     * Setting up the preferences
     */
    private void setupPreferences()
    {

        // Initialize the shared preference object
        SharedPreferences mPreferences = this.getSharedPreferences( "GLUCOSE_SHARED_PREFERENCE",
                Context.MODE_PRIVATE );

        // The defaults below are written only while GLUCOSE_IS_SET_SETTINGS is false, which means
        // on first run.
        boolean setSettings = mPreferences.getBoolean( "GLUCOSE_IS_SET_SETTINGS", false );

        if ( !setSettings )
        {
            SharedPreferences.Editor editor = mPreferences.edit();

            // The current date is set as default
            Calendar currentDate = Calendar.getInstance();
            editor.putString( "GLUCOSE_START_DATE",
                    DateConversion.convertCalendarToString( currentDate, "MMM. dd yyyy" ) );

            editor.commit();
            
            // Read the settings flag again
            Boolean isSetSettings = mPreferences.getBoolean( "GLUCOSE_IS_SET_SETTINGS", false );
            // Only GLUCOSE_START_DATE was written above, so this flag is still false here. This
            // block therefore runs whenever the outer one does, and it sets the flag so later
            // launches skip both blocks.
            if(isSetSettings == false)
            {
                // The current date is set as default
                currentDate = Calendar.getInstance();
                // Calendar months start at 0, so 5 selects June. The time of day stays as it was
                // taken from now.
                currentDate.set(currentDate.getTime().getYear() + 1899, 5, 1);
                
                // Resetting editor
                editor = mPreferences.edit();
                
                // Update the isSetSettings to true
                editor.putBoolean( "GLUCOSE_IS_SET_SETTINGS", true );
                
                // Update the application start date
                editor.putString( "GLUCOSE_APPLICATION_START_DATE",
                        DateConversion.convertCalendarToString( currentDate ) );
                
                editor.commit();
            }
        }

        // init must run before setupEvents and fetchSelectedDateRecords, because both use
        // listView.
        init();

        setupEvents();

        fetchSelectedDateRecords();
    }

    /**
     * Method to initialize all the components
     */
    private void init()
    {
        listView = (ListView)findViewById( R.id.bloodPressureList );

        // Show the empty view when the list has no records
        listView.setEmptyView(findViewById(R.id.empty));
        
        // Initialize the email composer view for sending mails
        emailComposerView = new EmailComposerView( this );

        // Register the context menu for the list of items
        registerForContextMenu( listView );
    }

    /**
     * This method creates an intent and associates it with the appropriate
     * extra tags
     * 
     * @param trackerBean CholesterolTrackerBean
     * 
     * @return Intent
     */
    private Intent createEditorIntent(CholesterolTrackerBean trackerBean)
    {
        Intent intent = new Intent( this, GlucoseEntryActivity.class );

        Bundle extras = new Bundle();
        // A TRACKER_ID of 0 marks a new record. Any other value is the ID of the record to edit.
        if ( trackerBean == null )
        { // Adding new record
            // Default trackerID value will be zero
            extras.putInt( "TRACKER_ID", 0 );

            // Default gmtDate will be current date to display on screen
            extras.putString( "SELECTED_DATE",
                    DateConversion.convertCalendarToString( Calendar.getInstance() ) );
        }
        else
        { // Viewing record for modification
            extras.putInt( "TRACKER_ID", trackerBean.getTrackerID() );

            extras.putString( "SELECTED_DATE",
                    DateConversion.convertCalendarToString( trackerBean.getDate() ) );
        }

        intent.putExtras( extras );
        return intent;
    }

    /**
     * Sets up the list item click handler
     */
    private void setupEvents()
    {
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d( "MainScreenActivity", "Position : " + position );

                // The position indexes the adapter's list directly. This holds only while no
                // header views are added to this ListView.
                CholesterolTrackerBean trackerBean1 = mainScreenListingAdapter.getTrackerBeanList()
                        .get( position );

                startActivityForResult( createEditorIntent( trackerBean1 ), Glucose_Constants.REQ_GLUCOSE_ENTRY_ACTIVITY );
            }
        } );
    }

    /**
     * Method to switch to ViewProgress Activity
     */
    private void openViewProgressPage()
    {
        Intent intent = new Intent( this, ViewProgressActivity.class );
        startActivityForResult( intent, 500 );
    }

    /**
     * Fetches all the records, newest first
     */
    private void fetchSelectedDateRecords()
    {
        // Get the list of all records
        String sqlQuery = "SELECT * FROM GLUCOSE_TRACKER ORDER BY DATE DESC";

        // DATE is stored as "yyyy-MM-dd HH:mm:ss" text. In this fixed-width form, text order
        // equals time order, so ORDER BY DATE DESC puts the newest record first.
        Cursor trackerResultSet = Constants.getDBConnection( this ).select( sqlQuery );

        ArrayList<CholesterolTrackerBean> trackerBeanList = new ArrayList<CholesterolTrackerBean>();

        Log.d( "MainScreenActivity", "trackerResultSet Count : " + trackerResultSet.getCount() );

        if ( trackerResultSet.getCount() > 0 )
        {
            while ( trackerResultSet.moveToNext() )
            {
                int trackerID = trackerResultSet.getInt( trackerResultSet.getColumnIndex( "ID" ) );
                int pressure = trackerResultSet.getInt( trackerResultSet.getColumnIndex( "GLUCOSE" ) );
                String comment = trackerResultSet.getString( trackerResultSet.getColumnIndex( "COMMENTS" ) );

                Calendar date = DateConversion.convertStringToCalendar(
                        trackerResultSet.getString( trackerResultSet.getColumnIndex( "DATE" ) ),
                        "yyyy-MM-dd HH:mm:ss" );

                // Add all the items to trackerBeanList
                trackerBeanList.add( new CholesterolTrackerBean( trackerID, pressure, comment, date ) );
            }
        }
        // The cursor is closed only after every row has been copied into beans.
        trackerResultSet.close();

        // Initiate and set with the listing adapter
        if ( mainScreenListingAdapter == null )
        {
            mainScreenListingAdapter = new MainScreenListingAdapter( this,
                    R.layout.glucose_mainscreen_list, trackerBeanList );

            listView.setAdapter( mainScreenListingAdapter );
        }
        else
        {
            // Clear the list data .. remove all the items
            mainScreenListingAdapter.clearListData();

            // Add all the new items
            mainScreenListingAdapter.refreshListings( trackerBeanList );
        }
    }

    /**
     * Button click event to add a new record
     * 
     * @param v View
     */
    public void onClick(View v)
    {
        startActivityForResult( createEditorIntent( null ), Glucose_Constants.REQ_GLUCOSE_ENTRY_ACTIVITY );
    }

    private void autoSyncTimer()
    {
        // A sync runs only when an auto-sync object is available. Otherwise nothing happens.
        if ( Constants.getTrackerAutoSync( this ) != null )
        {
            Constants.getTrackerAutoSync( this ).syncTrackers();
        }
    }
}
