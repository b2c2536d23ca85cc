package com.lorrera.app.invites;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.thread.ThreadActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The People page against the stand-in backend: adding people by email and inviting them, a
 * person's profile dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest extends PeoplePageTest {

    @Test
    public void invitesACoworkerAddedByEmail() {
        Dialog add = openAddUserDialog();
        ((EditText) add.findViewById(R.id.custom_dialog_edittext)).setText("dan@acme.example");
        tap(add.findViewById(R.id.invite_dialog_save_button));
        waitForText("dan@acme.example");
        assertEquals(Collections.singletonList("dan@acme.example"), syncedEmails("UNKNOWN"));

        View row = (View) find(page(), TextView.class, "dan@acme.example").getParent().getParent();
        TextView invite = row.findViewById(R.id.invite_list_invite_button);
        assertEquals("Invite", invite.getText().toString());
        tap(invite);
        StandIns.waitFor(() -> standIns.backend.invites().size() == 1);
        View invited = (View) find(page(), TextView.class, "dan@acme.example").getParent().getParent();
        assertEquals("Invited", ((TextView) invited.findViewById(R.id.invite_list_invite_button)).getText().toString());
    }

    @Test
    public void addUserDialogKeepsOnlyValidEmails() {
        Dialog add = openAddUserDialog();
        EditText first = add.findViewById(R.id.custom_dialog_edittext);
        first.setText("eve@acme.example");
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ViewGroup rows = add.findViewById(R.id.invite_dialog_entry_field_container);
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(1).findViewById(R.id.custom_dialog_edittext)).setText("eve at acme");
        tap(add.findViewById(R.id.invite_dialog_save_button));

        waitForText("eve@acme.example");
        assertEquals(Arrays.asList("eve@acme.example"), syncedEmails("UNKNOWN"));
        assertNull(find(page(), TextView.class, "eve at acme"));
    }

    @Test
    public void profileDialogSendsAPrivateMessage() {
        tap((View) find(page(), TextView.class, "Bob Stone").getParent());
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("bob@acme.example", ((TextView) profile.findViewById(R.id.employee_profile_email)).getText().toString());
        TextView action = profile.findViewById(R.id.employee_profile_action_button);
        assertEquals("Send private message", action.getText().toString());
        tap(action);

        Intent thread = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(bob, thread.getStringExtra("KEY_THREAD_ID"));
        assertFalse(profile.isShowing());
    }

    private Dialog openAddUserDialog() {
        tap(openInviteSources().findViewById(R.id.add_custom_contact));
        return ShadowDialog.getLatestDialog();
    }
}
