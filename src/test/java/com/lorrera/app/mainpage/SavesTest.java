package com.lorrera.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.media.FullScreenMessageActivity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saves, opened from the main page's drawer: the saved messages from the server, searched, one opened full screen. */
@RunWith(RobolectricTestRunner.class)
public class SavesTest {

    private StandIns standIns;
    private String picture;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standIns = StandIns.startFresh(app);
        String ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        String cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        picture = standIns.backend.postFile(bob, "image/png", png.toByteArray(), Arrays.asList(ann), null);
        String text = standIns.backend.postMessage(cai, "text/plain", "Standup moved", Arrays.asList(ann), null);
        standIns.signInAs(ann);
        // saved earlier, from the thread
        ApiClients.getApi().saveMedia(new HashSet<>(Arrays.asList(picture, text))).toBlocking().first();
    }

    @After
    public void tearDown() {
        MainPageTest.finish(standIns);
    }

    @Test
    public void savedMessagesAreListedSearchedAndOpenedFullScreen() throws Exception {
        MainActivity main = (MainActivity) MainPageTest.launch();
        MainPageTest.waitForList(main, 2);
        main.findViewById(R.id.drawer_saves).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SavesActivity saves = MainPageTest.open(SavesActivity.class, open);

        RecyclerView list = (RecyclerView) saves.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> list.getChildCount() == 2);
        TextView title = (TextView) saves.findViewById(R.id.title);
        assertEquals("Saves", title.getText().toString());

        ((EditText) saves.findViewById(R.id.search_bar_text_view)).setText("bob");
        StandIns.waitFor(() -> list.getChildCount() == 1);
        assertEquals("1 found", title.getText().toString());
        assertEquals("Bob Stone", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent fullScreen = shadowOf(saves).getNextStartedActivity();
        assertEquals(FullScreenMessageActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(picture, fullScreen.getStringExtra(FullScreenMessageActivity.MESSAGE_ID_EXTRA));
        MainPageTest.open(FullScreenMessageActivity.class, fullScreen);
    }
}
