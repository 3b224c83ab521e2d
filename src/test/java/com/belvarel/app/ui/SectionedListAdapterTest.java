package com.belvarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.bean.MedicalBean;
import com.belvarel.medical.home.HomeMenuAdapter;
import com.belvarel.medical.home.NewsArticleAdapter;
import com.belvarel.medical.library.LibraryListAdapter;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.NewsArticle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionedListAdapterTest {

    /** The home list's sections, as HomeFragment joins them: menu rows, then news articles. */
    @Test
    public void rowsMapToTheirSectionsEachWithItsOwnViewTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomAction physicians = new CustomAction("Physicians", 0, new Intent(), "");
        ArrayList<NewsArticle> articles = new Gson().fromJson("[{\"headline\":\"Flu shots\",\"url\":\"http://127.0.0.1:8089/flu\"}]",
                new TypeToken<ArrayList<NewsArticle>>() {}.getType());
        SectionedListAdapter adapter = new SectionedListAdapter();
        adapter.addSection(new HomeMenuAdapter(activity, Arrays.asList(physicians, new CustomAction())));
        adapter.addSection(new NewsArticleAdapter(activity, articles));
        adapter.addSection(new LibraryListAdapter(activity, R.layout.speciality_list, new ArrayList<MedicalBean>()));
        ListView parent = new ListView(activity);

        // header, 2 menu rows, header, 1 article, header of the empty library section
        assertEquals(6, adapter.getCount());
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(0));
        assertFalse(adapter.isEnabled(0));
        assertSame(physicians, adapter.getView(1, null, parent).getTag());
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(3));
        assertEquals(1, adapter.getItemViewType(4));
        assertEquals(3, adapter.getViewTypeCount());
        TextView headline = (TextView) adapter.getView(4, null, parent).findViewById(R.id.headline);
        assertEquals("Flu shots", headline.getText().toString());
        assertNotNull(adapter.getView(5, null, parent));
    }
}
