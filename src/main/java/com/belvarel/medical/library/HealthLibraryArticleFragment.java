/*
 * Shows one health library article. It fetches the article through Ion, builds a header view plus
 * one view per section into a scrollable container, and offers a table of contents both as a
 * spinner and as an options submenu. The article path comes from saved state first, then from the
 * fragment arguments, and is cached in mArticlePath. Container child i and mArticleTitles entry i
 * refer to the same part of the article, with index 0 as the header, so TOC positions, menu ids
 * and scroll offsets all map onto each other. Scrolling moves the spinner selection, and choosing
 * a spinner or menu entry scrolls to the matching child.
 */
package com.belvarel.medical.library;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.app.ui.ImageViewerActivity;
import com.belvarel.app.ui.ObservableScrollView;
import com.belvarel.app.ui.VideoViewerActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthLibraryArticleBody;
import com.belvarel.medical.models.HealthLibraryArticleContainer;
import com.belvarel.medical.models.HealthLibraryArticleImage;
import com.belvarel.medical.models.HealthLibraryArticleMedia;
import com.belvarel.medical.models.HealthLibraryArticleResults;
import com.belvarel.medical.models.HealthLibraryArticleSection;
import com.belvarel.medical.models.HealthLibraryArticleVideo;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a single health library article with a table of contents.
 */
public class HealthLibraryArticleFragment extends Fragment implements ObservableScrollView.Callbacks {

  // Path of the article being shown
  private String mArticlePath;
  /**
   * Refilled in place from the last successful response rather than replaced.
   */
  private ArrayList<HealthLibraryArticleSection> mArticleSections = new ArrayList<>();
  /**
   * Index 0 holds the article title, then one title per section, mirroring the container children.
   * The spinner adapter wraps this same list.
   */
  private ArrayList<String> mArticleTitles = new ArrayList<>();
  /**
   * The last position onScrollChanged pushed into the spinner. smoothScrollToElementAtPosition
   * skips a scroll to this position. Starts at 0.
   */
  private int mSelectedArticleIndex;
  /**
   * Set in onAttach. It is the context for inflation, Ion requests and starting the viewer
   * activities.
   */
  private Activity mActivity;
  private ObservableScrollView mScrollView;
  private Spinner mSpinnerToc;
  private ViewGroup mContainerGroup;

  public HealthLibraryArticleFragment() {
  }

  /**
   * The path is stored under BUNDLE_SELECTION_ID, the same key getArticlePath and
   * onSaveInstanceState use.
   */
  public static HealthLibraryArticleFragment newInstance(String articlepath) {
    HealthLibraryArticleFragment
        myfragment = new HealthLibraryArticleFragment();
    Bundle args = new Bundle();
    args.putString(Constants.BUNDLE_SELECTION_ID, articlepath);
    myfragment.setArguments(args);
    return myfragment;
  }

  /**
   * The input must be non-null, since replace is called on it directly. Example:
   * <li><strong>X</strong></li> becomes <li><em>X</em></li> and then <p> • <em>X</em></p>.
   */
  public static String convertHtmlListToUnicode(String sectionhtmlinput){
    // Html.fromHtml() has no list support: <strong> becomes <em>, list items become bullet paragraphs
    String sectionhtml = sectionhtmlinput;
    sectionhtml = sectionhtml.replace("<strong>", "<em>");
    sectionhtml = sectionhtml.replace("</strong>", "</em>");
    sectionhtml = sectionhtml.replace("<ul>", "<div>");
    sectionhtml = sectionhtml.replace("</ul>", "</div>");
    sectionhtml = sectionhtml.replace("<li><div>", "<li>");
    sectionhtml = sectionhtml.replace("</div></li>", "</li>");
    sectionhtml = sectionhtml.replace("<li>", "<p> \u2022 ");
    sectionhtml = sectionhtml.replace("</li>", "</p>");
    return sectionhtml;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.article_container, container, false);
    assert rootView != null;
    // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);
    mScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);
    mScrollView.setCallbacks(this);
    mContainerGroup = (ViewGroup) rootView.findViewById(R.id.container);
    mSpinnerToc = (Spinner) rootView.findViewById(R.id.toc);
    // A restored path is cached in mArticlePath, so it takes priority over the arguments in
    // getArticlePath.
    if (savedInstanceState != null) {
      // Restore the path saved in onSaveInstanceState()
      mArticlePath = savedInstanceState.getString(Constants.BUNDLE_SELECTION_ID);
    }

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stores an empty string when there is neither a cached path nor arguments. On restore,
    // updateArticleView ignores an empty path.
    outState.putString(Constants.BUNDLE_SELECTION_ID, getArticlePath());
    super.onSaveInstanceState(outState);
  }

  // Return the article path, from the cache or from the fragment arguments
  public String getArticlePath() {
    // Return what's cached if available
    String theArticlePath;
    // Precedence is cached path, then arguments, then empty string. A bundle without the key
    // yields null, which is cached and returned, so callers must accept null as well as an empty
    // string.
    if (mArticlePath != null) {
      theArticlePath = mArticlePath;
      // Return what's in the arguments if available
    } else {
      Bundle theBundle = getArguments();
      if (theBundle != null) {
        theArticlePath = theBundle.getString(Constants.BUNDLE_SELECTION_ID);
        mArticlePath = theArticlePath; // Cache the return value
      } else {
        theArticlePath = ""; // No cached path or arguments available
      }
    }
    return theArticlePath;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Item ids count up from 1 and each order is one above its id, e.g. the third title gets id 3
    // and order 4. onOptionsItemSelected takes the id less one as the container position.
    int menuIndex = 1;
    // Removing the group first keeps repeated menu preparation from stacking duplicate submenus.
    menu.removeGroup(R.id.menu_item_view);
    SubMenu subMenu = menu.addSubMenu(R.id.menu_item_view, Menu.NONE, Menu.NONE,
        R.string.table_of_contents);
    for(String title : mArticleTitles) {
      // Java evaluates arguments left to right, so the id gets the old value and the order gets
      // the incremented one.
      subMenu.add(R.id.menu_item_view, menuIndex++, menuIndex, title);
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle item selection
    boolean result;
    int id = item.getItemId();
    // Up pops the back stack. In the single-pane layout the activity put the search fragment
    // there, so this returns to the search results.
    if (id == android.R.id.home) {
      FragmentManager fm = getFragmentManager();
      assert fm != null;
      fm.popBackStack();
      result = true;
    } else if (item.getGroupId() == R.id.menu_item_view && !item.hasSubMenu()) {
      // A TOC entry; the id less one is the child position to scroll to.
      smoothScrollToElementAtPosition(id - 1);
      result = super.onOptionsItemSelected(item);
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  // Load the article once the views exist
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Uses the restored, cached or argument path. updateArticleView ignores a null or empty path.
    updateArticleView(getArticlePath());

    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Added as container child 0, so it lines up with the article title at mArticleTitles index 0
   * and with TOC position 0.
   */
  private View createHeader(HealthLibraryArticleResults articleResults) {

    LayoutInflater myinflater = LayoutInflater.from(mActivity);
    View myrowview = myinflater.inflate(R.layout.article_header, null);

    assert myrowview != null;
    TextView header = (TextView) myrowview.findViewById(R.id.subtitle);
    TextView description = (TextView) myrowview.findViewById(R.id.description);

    if (header != null) {
      header.setText(articleResults.getTitle());
    }
    if (description != null) {
      String summary = articleResults.getSummary();
      // Checked because convertHtmlListToUnicode calls replace on its input. A null summary leaves
      // the layout's own text in place.
      if (summary != null) {
        description.setText(Html.fromHtml(convertHtmlListToUnicode(summary)));
      }
    }

    return myrowview;
  }

  @Override
  public void onAttach(Activity activity) {
    // onAttach runs before onCreateView, so mActivity is set before any view is built or any
    // request is started.
    mActivity = activity;
    super.onAttach(activity);
  }

  /**
   * Loads the article at the given path and displays it
   */
  public void updateArticleView(final String articlePath) {
    // Only try to update if we're given an article path
    if (articlePath != null && articlePath.length() >= 1) {
      // Cache article path
      mArticlePath = articlePath;
      // Remove the previously shown article
      clearContent();

      // The URL is the format string filled with the provider string and the article path. By the
      // time the callback runs, clearContent above has already emptied the container and hidden
      // the spinner.
      Ion.with(mActivity, String.format(getString(R.string.health_library_uri_format),
          getString(R.string.medical_library_provider), articlePath))
          .as(new TypeToken<HealthLibraryArticleContainer>() {
          })
          .setCallback(new FutureCallback<HealthLibraryArticleContainer>() {
            @Override
            public void onCompleted(Exception e, HealthLibraryArticleContainer response) {
              // A request failure and a response without a source both only show a warning,
              // leaving the cleared, empty view.
              if (e != null) { //Error
                UIWarnings.displayGeneralNetworkWarning(mActivity); // User visible warning
                e.printStackTrace(); // Debug message
              } else {
                HealthLibraryArticleResults articleResults = response.getSource();
                if (articleResults == null) {
                  UIWarnings.displayGeneralNetworkWarning(mActivity); // User visible warning
                } else {
                  // Order matters: the header comes first and the sections follow in list order,
                  // so child indexes match mArticleTitles indexes.
                  mContainerGroup.addView(createHeader(articleResults));
                  HealthLibraryArticleBody articleBody = articleResults.getBody();
                  ArrayList<HealthLibraryArticleSection> articleSections = articleBody.getSections();

                  mArticleSections.clear();
                  mArticleSections.addAll(articleSections);

                  mArticleTitles.clear();
                  mArticleTitles.add(articleResults.getTitle());

                  for (HealthLibraryArticleSection sec : mArticleSections) {
                    View article_view = createView(sec);
                    mArticleTitles.add(sec.getTitle());
                    mContainerGroup.addView(article_view);
                  }

                  // mArticleTitles is complete at this point. Invalidating the options menu
                  // afterwards makes onPrepareOptionsMenu rebuild the submenu from the same
                  // titles.
                  createTOC();

                  // Reset the sub menu (TOC)
                  mActivity.invalidateOptionsMenu();
                }
              }
            }
          });
    }
  }

  public void createTOC() {
    // Skipped while detached, because the adapter is built on the activity's application context.
    if(mActivity != null) {
      final ArrayAdapter<String> toc = new ArrayAdapter<>(
          mActivity.getApplicationContext(), R.layout.article_toc_item, mArticleTitles);
      mSpinnerToc.setAdapter(toc);
      mSpinnerToc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A spinner position equals a container child index, so this scrolls to the matching
            // header or section.
            smoothScrollToElementAtPosition(position);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
      });
      mSpinnerToc.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Same layout and media handling as the list adapter's rows, but inflated without a parent and
   * with <strong> also rewritten by convertHtmlListToUnicode.
   */
  public View createView(HealthLibraryArticleSection section) {

    LayoutInflater myinflater = LayoutInflater.from(mActivity);
    View myrowview = myinflater.inflate(R.layout.article_section, null);

    assert myrowview != null;
    TextView sectionTitle = (TextView) myrowview.findViewById(R.id.title);
    TextView sectionDescription = (TextView) myrowview.findViewById(R.id.description);
    ViewGroup media = (ViewGroup) myrowview.findViewById(R.id.media);

    sectionTitle.setText(section.getTitle());

    String sectionhtml = (section.getHtml());
    sectionhtml = convertHtmlListToUnicode(sectionhtml);
    final ArrayList<HealthLibraryArticleMedia> medias = section.getMedia();
    if (medias != null) {
      for (HealthLibraryArticleMedia m : medias) {
        List<HealthLibraryArticleImage> images = m.getImages();
        if (images != null) {
          for (HealthLibraryArticleImage img : images) {
            final ImageView image = new ImageView(mActivity);
            if ((img != null)) {
              final String uri = img.getUri();
              // Only non-empty URIs get a view. Images open ImageViewerActivity on tap, while the
              // previews below get no click handler.
              if (uri != null && uri.length() > 0) {
                Ion.with(image).load(uri);
                image.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, ImageViewerActivity.class).setData(Uri.parse(uri)));
                  }
                });
                media.addView(image);
              }
            }
          }
        }
        List<HealthLibraryArticleImage> previews = m.getPreviews();
        if (previews != null) {
          for (HealthLibraryArticleImage prev : previews) {
            final ImageView preview = new ImageView(mActivity);
            if (prev != null) {
              final String uri = prev.getUri();
              if (uri != null && uri.length() > 0) {
                Ion.with(preview).load(uri);
                media.addView(preview);
              }
            }
          }
        }
        List<HealthLibraryArticleVideo> vids = m.getVideos();
        if (vids != null) {
          for (HealthLibraryArticleVideo v : vids) {
            final Button button = (Button) myinflater.inflate(R.layout.video_button, null);
            if (v != null && (button != null)) {
              final String uri = v.getUri();
              if (uri != null && uri.length() > 0) {
                // The format placeholder receives the video's alt text. A tap starts
                // VideoViewerActivity with the URI as the intent data.
                button.setText(String.format(mActivity.getString(R.string.view_video_format), v.getAlt()));
                button.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, VideoViewerActivity.class).setData(Uri.parse(uri)));
                  }
                });
                media.addView(button);
              }
            }
          }
        }
      }
    }
    sectionDescription.setText(Html.fromHtml(sectionhtml));

    return myrowview;
  }

  /**
   * The null checks allow calls before onCreateView has assigned the views, for example from the
   * activity when the search is cleared.
   */
  public void clearContent() {
    if(mSpinnerToc != null) {
      mSpinnerToc.setVisibility(View.GONE);
    }
    if(mContainerGroup != null) {
      mContainerGroup.removeAllViews();
    }
  }

  // Keep the TOC spinner in sync with the section currently scrolled to
  @Override
  public void onScrollChanged() {
    // Children are treated as stacked top to bottom. The running sum of heights is the bottom edge
    // of child i, and the first child whose bottom passes scrollY is the one at the top of the
    // viewport. With heights 200, 500 and 300 and scrollY 650, the sums are 200 and then 700, so i
    // is 1.
    int scrollY = mScrollView.getScrollY();
    int sumChildrenTop = 0;

    for(int i=0; i<mContainerGroup.getChildCount(); i++) {

      View child = mContainerGroup.getChildAt(i);
      assert child != null;
      sumChildrenTop += child.getHeight();

      if(sumChildrenTop > scrollY) {
        int selectedItemPos = mSpinnerToc.getSelectedItemPosition();
        if(selectedItemPos != i) {
          // Recorded before setSelection, so that if the spinner reports this selection through
          // onItemSelected, smoothScrollToElementAtPosition sees the same index and does not
          // scroll. Passing false skips the selection animation.
          mSelectedArticleIndex = i;
          mSpinnerToc.setSelection(i, false);
        }
        break;
      }
    }
  }

  private void smoothScrollToElementAtPosition(int position) {
    int sumChildrenTop = 0;

    // Skips the position already recorded and any position past the last child. The target offset
    // is the sum of the heights of the children above it: with heights 200 and 500, position 2
    // scrolls to 700. mSelectedArticleIndex is not updated here; onScrollChanged updates it as the
    // scroll moves.
    if(mSelectedArticleIndex != position && mContainerGroup.getChildCount() > position) {
      for(int i=0; i<position; i++) {
        View child = mContainerGroup.getChildAt(i);
        assert child != null;
        sumChildrenTop += child.getHeight();
      }
      mScrollView.smoothScrollTo(0, sumChildrenTop);
    }
  }
}
