/*
 * Fills the home screen list from a single SectionedListAdapter that joins three sections in
 * order: the static home menu, HealthDay news articles and hospital news feeds. refresh reloads
 * the static menu and, depending on enable_health_day, fetches either the articles or the feeds
 * with Ion, then installs the adapter. The Ion callbacks refill the shared lists and notify both
 * the section adapter and the outer adapter. A clicked row's tag is a CustomAction, which
 * performCustomAction tracks and then runs as an activity, a fragment or a menu strategy.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belvarel.app.AxialFragmentActivity;
import com.belvarel.app.AxialListFragment;
import com.belvarel.app.ui.OnRefreshListener;
import com.belvarel.app.ui.SectionedListAdapter;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.NewsArticle;
import com.belvarel.medical.models.NewsFeed;
import com.belvarel.medical.news.LatestNewsActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.MenuConflater;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends AxialListFragment implements OnRefreshListener {

	/**
	 * Hospital feed entries; each one opens LatestNewsActivity for a single feed.
	 */
	private final List<CustomAction> mNewsList = new ArrayList<CustomAction>();
	private final ArrayList<NewsArticle> mNewsArticles = new ArrayList<NewsArticle>();

	/**
	 * Final and reused, so onActivityCreated clears its sections before adding them again.
	 */
	private final SectionedListAdapter mListAdapter = new SectionedListAdapter();
	private HomeMenuAdapter mHouseNewsAdapter;
	private NewsArticleAdapter mNewsArticleAdapter;
	private HomeMenuAdapter mNewsListAdapter;


	private final List<CustomAction> mHospitalMenuList = new ArrayList<CustomAction>();

	/**
	 * Assigned in onActivityCreated; the loaders and performCustomAction use it, so they only work
	 * after that point.
	 */
	private AxialFragmentActivity mContext;


	/**
	 * Hospital menu list
	 * @param context
	 * @return List of custom actions.
	 */
	public static List<CustomAction> getHospitalMenuList(Context context){
        return MenuConflater.inflateFromResources(context, R.array.home_menu,
                R.array.home_menu_activity, R.array.home_menu_tracker, R.array.home_menu_icon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Activity activity = getActivity();
		if(activity !=null)
			activity.setTitle(R.string.empty);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Activity activity = getActivity();
		if(activity!=null){
			// The billboard header is added before refresh sets the list adapter; older Android
			// releases reject addHeaderView once an adapter is set.
			View billboard = activity.getLayoutInflater().inflate(R.layout.brand_billboard, null);
			activity.setTitle(R.string.empty);
			ListView listView = getListView();
			if(listView !=null){
				listView.addHeaderView(billboard);
				super.onViewCreated(view, savedInstanceState);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mContext = getAxialActivity();
		// The adapters wrap the final lists, so the loaders change those lists in place and only
		// notify.
		mNewsListAdapter = new HomeMenuAdapter(mContext,mNewsList);
		mNewsArticleAdapter = new NewsArticleAdapter(getActivity(), mNewsArticles);
		mHouseNewsAdapter = new HomeMenuAdapter(mContext, mHospitalMenuList);

		// The order in which sections are added decides the row order: static menu first, then
		// articles, then feeds.
		this.mListAdapter.clearSections();
		this.mListAdapter.addSection(this.mHouseNewsAdapter);
		this.mListAdapter.addSection(this.mNewsArticleAdapter);
		this.mListAdapter.addSection(this.mNewsListAdapter);

		// Loads the data and sets the adapter before super.onActivityCreated runs.
		this.refresh();

		super.onActivityCreated(savedInstanceState);
	}

	private void loadHospitalStaticMenu(){
		this.mHospitalMenuList.clear();
		this.mHospitalMenuList.addAll(getHospitalMenuList(mContext));
		this.addPersonalizedGreeting();
	}

	private void addPersonalizedGreeting(){
		Activity activity = getActivity();
		String firstName = Constants.getPersistence(activity).getFirstName();
		// The greeting is shown only when the first name is non-empty and health day is on; the
		// name goes into the greeting_user format and the row opens ProfileFragment.
		if(firstName.length()>0 && getResources().getBoolean(R.bool.enable_health_day)){
			CustomAction personalizeAction = new CustomAction();
			personalizeAction.setTitle(String.format(getString(R.string.greeting_user), firstName));
            personalizeAction.setFragment(new ProfileFragment());

			this.mHospitalMenuList.add(0, personalizeAction);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.setListAdapter(null);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==Constants.RESULT_CODE_REFRESH_ACTIVITY){
			this.refresh();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void performCustomAction(CustomAction item){
		if( item.getTracker() != null && !"".equalsIgnoreCase(item.getTracker())){
			StatTracker.track(mContext, item.getTracker());
		}
		// An action with an intent and no fragment is started for result, so onActivityResult
		// refreshes the list when it returns. A fragment replaces the frame content on the back
		// stack under the item's title. The menu strategy runs only when the action has neither.
		if(item.getFragment()==null && item.getIntent() != null){
			this.startActivityForResult(item.getIntent(), Constants.RESULT_CODE_REFRESH_ACTIVITY);
		}
		else
		{
			Activity activity = getActivity();

			if(item.getFragment() != null){
				if(activity instanceof HomeActivity)
				{
					((HomeActivity)activity).setLastFragmentId(item.getFragment().getId());
				}
				android.app.FragmentTransaction ft =  mContext.getFragmentManager().beginTransaction();

				ft.replace(R.id.content_frame, item.getFragment());
				ft.addToBackStack(item.getTitle());
				ft.commit();
			}
			else if(item.getMenuStrategy()!=null)
			{
				item.getMenuStrategy().execute(activity);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Rows without a tag, such as separators and the billboard, give null; the exception
			// this causes is caught and printed.
			CustomAction item = (CustomAction) v.getTag();
			this.performCustomAction(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onListItemClick(l, v, position, id);
	}

	private void loadHospitalNewsFeed(){

		// The URL is built from hospital_uri_format with the bundle id and the path "news/feeds",
		// and Gson parses the response as a list of NewsFeed.
		Ion.with(mContext, String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), "news/feeds"))
		.as(new TypeToken<ArrayList<NewsFeed>>() {
		})
		.setCallback(new FutureCallback<ArrayList<NewsFeed>>() {
			@Override
			public void onCompleted(Exception e, ArrayList<NewsFeed> result) {
				// On an error or a null result a toast is shown and the existing feed list is left
				// untouched.
				if (e != null) {
					Toast.makeText(mContext, e.getMessage(),
							Toast.LENGTH_LONG).show();
					return;

				}

				if (result == null) {
					Toast.makeText(mContext,
							R.string.unable_to_save_axial,
							Toast.LENGTH_LONG).show();
					return;
				}

				// Cleared only after a successful response, so a failed request keeps the old
				// entries.
				mNewsList.clear();

				for (NewsFeed feed : result) {
					CustomAction item = new CustomAction();
					item.setTitle(feed.name);

					item.setIntent(new Intent(mContext,
							LatestNewsActivity.class)
					.putExtra(Constants.BUNDLE_MENU_TITLE,
							item.getTitle()).putExtra(
									Constants.BUNDLE_FEED_URL,
									feed.url));

					mNewsList.add(item);
				}
				// Both adapters must be notified: the section holding the data and the outer list
				// adapter that joins the sections.
				mNewsListAdapter.notifyDataSetChanged();
				mListAdapter.notifyDataSetChanged();


			}
		});
	}

	private void loadHealthDayNewsFeed()
	{
		if(!getResources().getBoolean(R.bool.enable_health_day)) return;
		// The articles are cleared before the request is sent, so the article rows disappear until
		// the response arrives.
		mNewsArticles.clear();
		SharedPersistence persistence = Constants.getPersistence(getActivity());
		String mUserToken = persistence.getUserID();

		String url = String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), "news");

		mHouseNewsAdapter.notifyDataSetChanged();
		mListAdapter.notifyDataSetChanged();

		// The stored user id is sent as the user_token query parameter.
		Ion.with(getActivity(), url)
		.addQuery("user_token", mUserToken)
		.as(new TypeToken<ArrayList<NewsArticle>>() {})
		.setCallback(new FutureCallback<ArrayList<NewsArticle>>() {
			@Override
			public void onCompleted(Exception e, ArrayList<NewsArticle> result) {
				if ( e != null ) {
					// The fragment may be detached by the time the request finishes, so the toast
					// is shown only while getActivity is non-null.
					Activity activity = getActivity();
					if(activity !=null)
						Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
				}else if ( result != null ) {
					mNewsArticles.clear();
					mNewsArticles.addAll( result );

					mNewsArticleAdapter.notifyDataSetChanged();
					mListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	@Override
	public void refresh() {
		this.loadHospitalStaticMenu();
		if(getResources().getBoolean(R.bool.enable_health_day))
		{
			this.loadHealthDayNewsFeed();
		}
		else
		{
			this.loadHospitalNewsFeed();
		}

		setListAdapter(mListAdapter);
	}
}
