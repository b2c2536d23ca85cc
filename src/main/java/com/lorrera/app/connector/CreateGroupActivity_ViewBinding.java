/*
 * Binds CreateGroupActivity's annotated fields and handlers to views found in the source view.
 * Four fields are assigned, and search text changes go to afterSearchChanged. The create, clear
 * and back buttons call clickedCreate, onClearButtonClicked and onBackPressed through debounced
 * click listeners. unbind nulls the fields, removes the watcher and listeners and drops its own
 * view references, and throws if called twice.
 */
package com.lorrera.app.connector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontEditText;

public class CreateGroupActivity_ViewBinding<T extends CreateGroupActivity> implements Unbinder {
   protected T target;
   private View clearButtonView;
   private TextWatcher searchViewTextWatcher;
   private View searchView;
   private View createButtonView;
   private View backButtonView;

   @UiThread
   public CreateGroupActivity_ViewBinding(final T target, View source) {
      this.target = target;
      target.rootView = Utils.findRequiredView(source, R.id.root_view, "field \'rootView\'");
      target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name_edit_text, "field \'groupName\'", CustomFontEditText.class);
      // One lookup serves both the field and the text watcher, so the cast and the listener act on
      // the same view.
      View view = Utils.findRequiredView(source, R.id.recipient_search_view, "field \'searchInputView\' and method \'afterSearchChanged\'");
      target.searchInputView = Utils.castView(view, R.id.recipient_search_view, "field \'searchInputView\'", EditText.class);
      this.searchView = view;
      // Only afterTextChanged forwards, matching the AFTER_TEXT_CHANGED callback on
      // afterSearchChanged; the other two methods are required by TextWatcher and do nothing.
      this.searchViewTextWatcher = new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void afterTextChanged(Editable editable) {
            target.afterSearchChanged(editable);
         }
      };
      ((TextView)view).addTextChangedListener(this.searchViewTextWatcher);
      // createButton is both a field and a click target, so the view is kept twice: on the target,
      // and in createButtonView for unbinding.
      view = Utils.findRequiredView(source, R.id.create_group_button, "field \'createButton\' and method \'clickedCreate\'");
      target.createButton = view;
      this.createButtonView = view;
      // DebouncingOnClickListener ignores further clicks until its reset is posted, so a quick
      // double tap runs clickedCreate once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clickedView) {
            target.clickedCreate();
         }
      });
      view = Utils.findRequiredView(source, R.id.recipient_search_clear, "method \'onClearButtonClicked\'");
      this.clearButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clickedView) {
            target.onClearButtonClicked();
         }
      });
      // The toolbar back button calls onBackPressed directly, so it behaves like the system back
      // key.
      view = Utils.findRequiredView(source, R.id.recipient_toolbar_back_button, "method \'onBackPressed\'");
      this.backButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clickedView) {
            target.onBackPressed();
         }
      });
   }

   @Override
   @CallSuper
   public void unbind() {
      T target = this.target;
      // target is nulled at the end of a successful unbind, so a second call reaches this throw.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.rootView = null;
         target.groupName = null;
         target.searchInputView = null;
         target.createButton = null;
         ((TextView)this.searchView).removeTextChangedListener(this.searchViewTextWatcher);
         // The watcher is removed before this reference is dropped, because
         // removeTextChangedListener needs the same instance that was added.
         this.searchViewTextWatcher = null;
         this.searchView = null;
         this.createButtonView.setOnClickListener(null);
         this.createButtonView = null;
         this.clearButtonView.setOnClickListener(null);
         this.clearButtonView = null;
         this.backButtonView.setOnClickListener(null);
         this.backButtonView = null;
         this.target = null;
      }
   }
}
