/*
 * Connects the header row's new-group button to its view holder. The constructor finds the button
 * in the row view and routes debounced clicks to clickedNewGroupButton. unbind detaches the
 * listener and drops both references.
 */
package com.lorrera.app.connector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ConnectorAdapter$UpdateHeaderViewHolder_ViewBinding<T extends ConnectorAdapter.UpdateHeaderViewHolder> implements Unbinder {
   protected T target;
   private View newGroupButtonView;

   @UiThread
   public ConnectorAdapter$UpdateHeaderViewHolder_ViewBinding(final T target, View source) {
      this.target = target;
      // findRequiredView fails if the row layout lacks new_group_button, and the quoted text names
      // the bound method in that failure message.
      View view = Utils.findRequiredView(source, R.id.new_group_button, "method \'clickedNewGroupButton\'");
      this.newGroupButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clickedView) {
            target.clickedNewGroupButton();
         }
      });
   }

   @Override
   @CallSuper
   public void unbind() {
      // The target is nulled at the end of a successful unbind, so calling unbind a second time
      // reaches this throw.
      if(this.target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.newGroupButtonView.setOnClickListener(null);
         this.newGroupButtonView = null;
         this.target = null;
      }
   }
}
