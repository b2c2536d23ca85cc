/*
 * Dialog created for one conversation item. onCreate drops the title bar, inflates the action
 * layout and binds it, then hides the rows that do not apply to the item. Each bound click posts
 * its event to the shared EventBus and dismisses the dialog, and mark-as-read also posts
 * ActionDialogDismissedEvent after dismissing.
 */
package com.lorrera.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.connector.ConversationItem;
import com.lorrera.app.connector.event.ItemEvent;
import com.lorrera.app.connector.event.SelectEvent;
import com.lorrera.app.connector.event.ShowItemEvent;
import com.lorrera.app.connector.event.TextEvent;
import com.lorrera.app.events.ActionDialogDismissedEvent;

/**
 * Action dialog for one ConversationItem. Mute posts a SelectEvent (the page then offers mute
 * durations), archive an ItemEvent, leave a ShowItemEvent and mark-as-read a TextEvent for the
 * item's bucket; each dismisses the dialog.
 */
public class ConnectorUpdateActionDialog extends Dialog {
    @Nullable
    @BindView(R.id.mark_as_read)
    View markAsRead;
    @Nullable
    @BindView(R.id.connector_leave_menu_title)
    View leaveGroup;

    private ConversationItem connectorItem;

    public ConnectorUpdateActionDialog(Context context, ConversationItem item) {
        super(context);
        this.connectorItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which fixes the window's features,
        // and the bind then needs the content in place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connector_action_dialog);
        ButterKnife.bind(this);

        // A member count of 0 hides mark-as-read; the null checks cover layouts without these
        // rows.
        if (connectorItem.getMemberCount() == 0 && markAsRead != null) {
            markAsRead.setVisibility(View.GONE);
        }
        // Only a group can be left.
        if (!connectorItem.isGroup() && leaveGroup != null) {
            leaveGroup.setVisibility(View.GONE);
        }
    }

    @Optional
    @OnClick(R.id.connector_mute_menu_title)
    void muteClicked() {
        EventBus.getInstance().post(new SelectEvent(connectorItem));
        dismiss();
    }

    @Optional
    @OnClick(R.id.connector_archive_menu_title)
    void archiveClicked() {
        EventBus.getInstance().post(new ItemEvent(connectorItem));
        dismiss();
    }

    @Optional
    @OnClick(R.id.connector_leave_menu_title)
    void leaveClicked() {
        EventBus.getInstance().post(new ShowItemEvent(connectorItem));
        dismiss();
    }

    @Optional
    @OnClick(R.id.mark_as_read)
    void markAsReadClicked() {
        // The bucket is looked up by the item's title. When none matches, no TextEvent is sent,
        // but the dialog still closes and the dismissed event still fires.
        Bucket bucket = BucketTable.getInstance(getContext()).getBucket(connectorItem.getTitle());
        if (bucket != null) {
            EventBus.getInstance().post(new TextEvent(bucket.getId()));
        }
        dismiss();
        EventBus.getInstance().post(new ActionDialogDismissedEvent());
    }
}
