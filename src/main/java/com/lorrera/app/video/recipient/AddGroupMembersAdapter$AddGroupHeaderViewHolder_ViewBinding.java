package com.lorrera.app.video.recipient;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;

import butterknife.Unbinder;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

/**
 * Fills and clears the title and biline views of a header holder.
 */
public class AddGroupMembersAdapter$AddGroupHeaderViewHolder_ViewBinding <T extends AddGroupMembersAdapter.AddGroupHeaderViewHolder> implements Unbinder {
    protected T target;

    @as
    public AddGroupMembersAdapter$AddGroupHeaderViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.title = butterknife.a.e_2.b(source, R.id.title, "field 'title'", CustomFontTextView.class);
        target.bilineTextView = butterknife.a.e_2.b(source, R.id.biline, "field 'bilineTextView'", CustomFontTextView.class);
    }

    // Clears the bound views
    @Override
    @i
    public void a() {
        T target = this.target;
        // target is nulled at the end, so a second call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The views are dropped so the holder no longer references them.
        target.title = null;
        target.bilineTextView = null;

        this.target = null;
    }
}
