/*
 * Provides a searchable, paged staff list. onCreateView builds the list URL and installs an
 * EmployeeListAdapter that is given this fragment as its EmployeeUpdater. updateList requests one
 * page for the current offset and filter through Ion and passes the page and the total count to
 * the adapter. Each change in the action-bar search text cancels the pending request, clears the
 * adapter, resets the offset and filter, and requests the first page again; onPause resets the
 * same state. Tapping a row opens EmployeeInfoActivity with that employee's id.
 */
package com.belvarel.medical.physician;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.AxialFragmentActivity;
import com.belvarel.app.AxialListFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.Employee;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public class EmployeeListFragment extends AxialListFragment implements EmployeeListAdapter.EmployeeUpdater
{
    AxialFragmentActivity mContext;

    private SearchView mSearchView;
    private EmployeeListAdapter mEmployeeListAdapter;
    private TextView mActionBarTextView;
    private View mActionBarMenuView;
    private String filter = "";
    private ArrayList<Employee> list = new ArrayList<>();
    private String url;
    /**
     * Count of employees already loaded for the current filter, kept as a String because it goes
     * straight into the "offset" query parameter.
     */
    private String mOffset = String.valueOf(0);

    /**
     * The request most recently started by updateList; a new one is started only when this is null
     * or done.
     */
    private Future<EmployeeWrapper> mFutureOffset;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getActionBar().setTitle("Staff Directory");
        // Here the format receives the bundle_id resource first and "employees" second.
        url = String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), "employees");
        // The adapter receives this fragment as its EmployeeUpdater; the field keeps a typed
        // reference for clear, update and getItem calls.
        setListAdapter(new EmployeeListAdapter(this, getActivity()));
         mEmployeeListAdapter = (EmployeeListAdapter) getListAdapter();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Assigned after onCreateView has run, so mContext is null until the view exists;
        // onCreateOptionsMenu checks for that.
        mContext = getAxialActivity();
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // A null item at the tapped position is ignored instead of opening an empty detail screen.
        final Employee emp = (Employee) mEmployeeListAdapter.getItem(position);
        if (null != emp) {
            startActivity(new Intent(mContext,
                    EmployeeInfoActivity.class).putExtra(Constants.BUNDLE_SELECTION_ID, emp.id));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.employee_list_menu, menu);

        final MenuItem item = menu.findItem(R.id.menu_search);

        mSearchView = (SearchView) item.getActionView();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself; searching is
                // driven entirely by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                final String newText = String.valueOf(s).toLowerCase();

                // The old request is cancelled before the list is cleared so its page cannot be
                // added to the new results; its callback then receives a CancellationException,
                // which shows no toast.
                if (mFutureOffset != null) {
                    mFutureOffset.cancel();
                    mFutureOffset = null;
                }
                mEmployeeListAdapter.clear();
                mOffset = String.valueOf(0);
                filter = newText;
                // mFutureOffset was just set to null, so this call always starts a new first-page
                // request.
                updateList();
                return true;
            }
        });


        mSearchView.invalidate();

        // The soft keyboard is kept hidden and does not resize the window, but only once mContext
        // has been set.
        if (null != mContext)
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops the filter, the offset and the loaded rows, and blanks the
        // action-bar title.
        filter = "";
        mOffset = String.valueOf(0);
        mEmployeeListAdapter.clear();
        getActivity().getActionBar().setTitle("");
    }


    @Override
    public void updateList() {
        if (mFutureOffset == null || mFutureOffset.isDone()) {
            mFutureOffset = Ion.with(getActivity(), url)
                    .addQuery("offset", mOffset)
                    .addQuery("search", filter)

                    .as(new TypeToken<EmployeeWrapper>() {})
                    .setCallback(new FutureCallback<EmployeeWrapper>() {
                        @Override
                        public void onCompleted(Exception e, EmployeeWrapper empWrapper) {
                            if (e != null) {
                                // A request cancelled by a new search shows no error.
                                if (getActivity() != null && !(e instanceof CancellationException))
                                    Toast.makeText(getActivity(), R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
                                // Failures, including cancellations, are logged; the offset and
                                // the adapter are left unchanged.
                                e.printStackTrace();
                            } else {
                                final int lastIndex = empWrapper.employees.size() - 1;
                                if (lastIndex > -1) {
                                    // The offset advances by the page size; for example, offset
                                    // "20" with a 10-item page has lastIndex 9, giving "30". An
                                    // empty page leaves it unchanged.
                                    mOffset = String.valueOf(Integer.parseInt(mOffset) + lastIndex + 1);
                                }
                                // The total count from the response is passed with each page.
                                mEmployeeListAdapter.update(empWrapper.employees, empWrapper.count);
                            }
                        }
                    });
        }
    }

    /**
     * Gson target for one page of the response: the total matching count and the employees in this
     * page, matched to JSON keys by field name.
     */
    private class EmployeeWrapper {
        int count;
        ArrayList<Employee> employees;
    }
}
