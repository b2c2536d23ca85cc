/*
 * Cue card editor that shows an optional starting text and counts down the 300 characters left as
 * the user types. It returns the text to the calling activity when saved, while closing goes
 * through the normal back path.
 */
package com.lorrera.app.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.views.CustomFontBullettedEditText;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.HelpfulTextButton;

public class VideoCueCardActivity extends StatusBarActivity {

    /**
     * Both start methods use this request code, and callers match it in onActivityResult together
     * with RESULT_CODE_SAVED.
     */
    public static final int REQUEST_CODE_CUE_CARD = 101;
    public static final int RESULT_CODE_SAVED = 100;
    public static final String EXTRA_TEXT = "text";

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, VideoCueCardActivity.class), REQUEST_CODE_CUE_CARD);
    }

    /**
     * Copies every extra of the earlier intent, so its EXTRA_TEXT prefills the editor.
     */
    public static void start(Activity activity, Intent existingCueCardIntent) {
        Intent cueCardIntent = new Intent(activity, VideoCueCardActivity.class);
        cueCardIntent.putExtras(existingCueCardIntent);
        activity.startActivityForResult(cueCardIntent, REQUEST_CODE_CUE_CARD);
    }

    @BindView(R.id.root_view) ViewGroup rootView;
    @BindView(R.id.char_counter) CustomFontTextView charCounter;

    @BindView(R.id.edit_text)
    CustomFontBullettedEditText editText;

    @BindView(R.id.save_button)
    HelpfulTextButton saveButton;

    /**
     * The close button also maps here, so closing sets no result and the caller sees
     * RESULT_CANCELED.
     */
    @Override
    @OnClick(R.id.close_button)
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuecard_activity_layout);
        ButterKnife.bind(this);

        // Set before any prefill. Setting the text below fires textChanged, which replaces this
        // with the real remainder.
        charCounter.setText("300");
        if (getIntent().hasExtra(EXTRA_TEXT)) {
            editText.setText(getIntent().getStringExtra(EXTRA_TEXT));
        }
    }

    @Override public boolean drawsUnderNavigationBar() {
        return false;
    }

    @Override protected boolean hasStatusBackground() {
        return false;
    }

    @SuppressLint("SetTextI18n")
    @OnTextChanged(R.id.edit_text) void textChanged(CharSequence s) {
        // For example, 320 characters shows -20 and disables save, while exactly 300 shows 0 and
        // keeps save enabled.
        int length = s.toString().length();
        charCounter.setText(Integer.toString(300 - length));
        saveButton.setEnabled(length <= 300);
    }

    @OnClick(R.id.save_button) void saveClicked() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_TEXT, editText.getText().toString());
        setResult(RESULT_CODE_SAVED, returnIntent);
        finish();
    }
}
