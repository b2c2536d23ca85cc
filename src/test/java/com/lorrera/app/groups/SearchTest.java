package com.lorrera.app.groups;

import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.search.SearchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search people and threads, from the main page's search icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchTest extends GroupsTestBase {

    private SearchActivity openSearch() {
        MainActivity main = openMain();
        main.findViewById(R.id.connector_search_icon_collapsed).performClick();
        return next(main, SearchActivity.class);
    }

    private List<String> search(SearchActivity search, String text) {
        ((TextView) search.findViewById(R.id.search_field)).setText(text);
        StandIns.settle(200);
        return texts(search.findViewById(R.id.search_recycler_view));
    }

    @Test
    public void findsPersonAndOpensTheirThread() {
        SearchActivity search = openSearch();

        List<String> shown = search(search, "DAN");

        assertTrue(shown.contains("Dan Moss"));
        assertTrue(shown.contains("dan@acme.example"));
        assertFalse(shown.contains("Bob Stone"));
        tap(search, R.id.search_recycler_view, "Dan Moss");
        assertEquals(dan, shadowOf(search).getNextStartedActivity().getStringExtra("KEY_THREAD_ID"));

        started.get(started.size() - 1).pause().resume(); // back from Dan's thread: the list reloads
        StandIns.settle(300);
        assertFalse(texts(search.findViewById(R.id.search_recycler_view)).contains("Bob Stone"));
    }

    @Test
    public void findsGroupByNameAndByMember() {
        String unnamed = standIns.backend.createGroup(ann, null, Arrays.asList(dan));
        sync();
        SearchActivity search = openSearch();

        assertTrue(search(search, "design").contains("Design team"));
        tap(search, R.id.search_recycler_view, "Design team");
        assertEquals(team, shadowOf(search).getNextStartedActivity().getStringExtra("KEY_THREAD_ID"));

        assertEquals(Arrays.asList("People on Lorrera", "Dan Moss", "dan@acme.example", "Groups", "Dan and Ann"), search(search, "dan"));
        tap(search, R.id.search_recycler_view, "Dan and Ann");
        assertEquals(unnamed, shadowOf(search).getNextStartedActivity().getStringExtra("KEY_THREAD_ID"));
    }

    @Test
    public void blankQueryShowsEmptyState() {
        SearchActivity search = openSearch();
        search(search, "cai");

        search(search, "   ");

        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_state_view).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_recycler_view).getVisibility());
    }
}
