/*
 * Collects email addresses in a growing column of text fields. onCreate adds the first field and
 * shows the keyboard; an editor action appends another field when the last one holds an email;
 * save posts the valid trimmed addresses as one NamesEvent on the shared EventBus before
 * dismissing. The container's children, one inflated field layout each, are the only record of
 * what was typed, so save and the editor listener both read them back by position.
 */
package com.lorrera.app.invite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.connector.event.NamesEvent;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontEditText;

import java.util.ArrayList;
import java.util.List;

public class InviteAddUserDialog extends Dialog {

    @BindView(R.id.invite_dialog_entry_field_container)
    ViewGroup entryFieldContainer;

    @BindView(R.id.scrollview)
    ScrollView scrollView;

    public InviteAddUserDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the window to show the soft keyboard once the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_dialog_layout);
        ButterKnife.bind(this);

        View view = createEntryField();
        entryFieldContainer.addView(view);
        KeyboardUtils.showKeyboard(view);
        view.requestFocus();
    }

    @OnClick(R.id.invite_dialog_save_button)
    void saveClicked() {
        List<String> emails = new ArrayList<>();

        for (int i = 0; i < entryFieldContainer.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) entryFieldContainer.getChildAt(i);
            CustomFontEditText textField = (CustomFontEditText) viewGroup.findViewById(
                    R.id.custom_dialog_edittext);
            if (textField != null && textField.getText() != null && StringUtils.isNotBlank(
                    textField.getText().toString()) && StringUtils.isEmail(
                    textField.getText().toString().trim())) {
                emails.add(textField.getText().toString().trim());
            }
        }

        // Nothing is posted when no field passes, yet the dialog still closes.
        if (!emails.isEmpty()) {
            EventBus.getInstance().post(new NamesEvent(emails));
        }

        dismiss();
    }

    @OnClick(R.id.invite_dialog_cancel_button)
    void cancelClicked() {
        dismiss();
    }

    private View createEntryField() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the root's layout_ attributes are ignored, and addView later gives it
        // the container's default layout params.
        View view = inflater.inflate(R.layout.dialog_add_contact_field, null);
        CustomFontEditText textField = (CustomFontEditText) view.findViewById(
                R.id.custom_dialog_edittext);
        textField.getBackground().setColorFilter(
                getContext().getResources().getColor(R.color.gray_medium),
                PorterDuff.Mode.SRC_ATOP);

        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Always reads the last field, not textView, so an action on an earlier field
                // still appends a new one when the last field holds an email.
                ViewGroup viewGroup = (ViewGroup) entryFieldContainer.getChildAt(
                        entryFieldContainer.getChildCount() - 1);
                CustomFontEditText lastEmail = (CustomFontEditText) viewGroup.findViewById(
                        R.id.custom_dialog_edittext);

                boolean isFullyDone;
                if (StringUtils.isEmail(lastEmail.getText())) {
                    View view = createEntryField();
                    entryFieldContainer.addView(view);
                    // Posted so that the scroll runs after the new field is laid out and the
                    // content has grown.
                    entryFieldContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, scrollView.getBottom());
                        }
                    });
                    isFullyDone = false;
                } else {
                    // true marks the action as handled and suppresses the default editor
                    // behaviour; false after appending lets that behaviour proceed.
                    isFullyDone = true;
                }

                return isFullyDone;
            }
        });
        return view;
    }
}
