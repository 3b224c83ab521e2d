package com.belvarel.medical.library;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;

/**
 * Hosts the search fragment and, in the two-pane layout, the article pane. It handles article
 * selection and search clearing from HealthLibrarySearchFragment.
 */
public class HealthLibraryActivity extends BaseActivity implements HealthLibrarySearchFragment.OnArticleSelectedListener,HealthLibrarySearchFragment.OnSearchClearedListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set the main content of the activity
    setContentView(R.layout.health_library);

    // Only create the HealthLibrarySearchFragment if the layout has a fragment container
    if (findViewById(R.id.fragment_container) != null) {

      // A recreated activity already has its fragment back, and adding another here would stack a
      // second search fragment in the container.
      if (savedInstanceState != null) {
        return; // Fragments are restored automatically when the Activity is re-created
      }

      // The Intent extras become the search fragment's arguments, so whatever started this
      // activity reaches the search.
      HealthLibrarySearchFragment healthLibrarySearchFragment = HealthLibrarySearchFragment.newInstance();
      // Pass on any incoming arguments from the Intent to the HealthLibrarySearchFragment
      healthLibrarySearchFragment.setArguments(getIntent().getExtras());
      getFragmentManager()
          .beginTransaction()
          .add(R.id.fragment_container, healthLibrarySearchFragment)
          .commit();
    }
  }

  // Switch to an ArticleFragment after user selects a search result
  @Override
  public void onArticleSelected(String selectedArticleId) {
    // The user selected a search result from HealthLibrarySearchFragment
    // Capture the article fragment
    HealthLibraryArticleFragment articleFrag = (HealthLibraryArticleFragment)
        getFragmentManager().findFragmentById(R.id.fragment_article);
    if (articleFrag != null) {
      // If the article frag is available, we're in two-pane layout...
      // call a method in the ArticleFragment to update its content
      articleFrag.updateArticleView(selectedArticleId);
    } else {
      // Otherwise, we're in the one-pane layout and must swap frags...

      // Create fragment and give it an argument for the selected article
      HealthLibraryArticleFragment
          newFragment = HealthLibraryArticleFragment.newInstance(selectedArticleId);
      FragmentTransaction transaction = getFragmentManager().beginTransaction();

      // Replace whatever is in the fragment_container view with this fragment,
      // and add the transaction to the back stack so the user can navigate back
      transaction.replace(R.id.fragment_container, newFragment);
      transaction.addToBackStack(null);

      // Commit the transaction
      transaction.commit();
    }
  }

  @Override
  public void onSearchCleared() {
    // If HealthLibrarySearchFragment's search results end up hidden,
    // clear the article from HealthLibraryArticleFragment
    HealthLibraryArticleFragment articleFrag = (HealthLibraryArticleFragment)
            getFragmentManager().findFragmentById(R.id.fragment_article);
    // The one-pane layout has no article pane, so clearing the search leaves nothing to reset.
    if (articleFrag != null) articleFrag.clearContent();
  }
}
