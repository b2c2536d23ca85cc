package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

/**
 * Binds EditTranscriptionActivity's views, its two text watchers and its click handlers. Every id
 * is required.
 */
public class EditTranscriptionActivity_ViewBinding<T extends EditTranscriptionActivity> implements Unbinder {
  protected T target;

  private View editTranscriptView;

  private TextWatcher editTranscriptTextWatcher;

  private View editTranscriptTitleView;

  private TextWatcher editTranscriptTitleTextWatcher;

  private View showTranscriptionSwitchView;

  private View saveButtonView;

  private View backButtonView;

  @UiThread
  public EditTranscriptionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editTranscriptTitleContainer = Utils.findRequiredView(source, R.id.transcript_title_container_layout, "field 'editTranscriptTitleContainer'");
    target.editTranscriptionContainer = Utils.findRequiredView(source, R.id.edit_transcription_container, "field 'editTranscriptionContainer'");
    view = Utils.findRequiredView(source, R.id.show_transcription_switch, "field 'showTranscriptionSwitch' and method 'onShowTranscriptionToggled'");
    target.showTranscriptionSwitch = Utils.castView(view, R.id.show_transcription_switch, "field 'showTranscriptionSwitch'", SwitchCompat.class);
    showTranscriptionSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowTranscriptionToggled();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_transcript, "field 'editTranscript' and method 'afterTextChanged'");
    target.editTranscript = Utils.castView(view, R.id.edit_transcript, "field 'editTranscript'", EditText.class);
    editTranscriptView = view;
    editTranscriptTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(editTranscriptTextWatcher);
    view = Utils.findRequiredView(source, R.id.edit_transcript_title, "field 'editTranscriptTitle' and method 'updateTranscriptTitle'");
    target.editTranscriptTitle = Utils.castView(view, R.id.edit_transcript_title, "field 'editTranscriptTitle'", EditText.class);
    editTranscriptTitleView = view;
    editTranscriptTitleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.updateTranscriptTitle();
      }
    };
    ((TextView) view).addTextChangedListener(editTranscriptTitleTextWatcher);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    target.progressViews = Utils.listOf(Utils.findRequiredView(source, R.id.progress_bar, "field 'progressViews'"), Utils.findRequiredView(source, R.id.progress_text, "field 'progressViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editTranscriptTitleContainer = null;
    target.editTranscriptionContainer = null;
    target.showTranscriptionSwitch = null;
    target.saveButton = null;
    target.editTranscript = null;
    target.editTranscriptTitle = null;
    target.progressViews = null;

    showTranscriptionSwitchView.setOnClickListener(null);
    showTranscriptionSwitchView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    ((TextView) editTranscriptView).removeTextChangedListener(editTranscriptTextWatcher);
    editTranscriptTextWatcher = null;
    editTranscriptView = null;
    ((TextView) editTranscriptTitleView).removeTextChangedListener(editTranscriptTitleTextWatcher);
    editTranscriptTitleTextWatcher = null;
    editTranscriptTitleView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
