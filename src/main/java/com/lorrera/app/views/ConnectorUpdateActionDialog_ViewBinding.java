package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrera.app.R;

/**
 * Binds the optional mark-as-read and leave views and the four optional click handlers. A missing
 * id leaves the field null and binds no listener.
 */
public class ConnectorUpdateActionDialog_ViewBinding<T extends ConnectorUpdateActionDialog> implements Unbinder {
    protected T target;

    private View connectorMuteMenuTitleView;
    private View markAsReadView;
    private View connectorArchiveMenuTitleView;
    private View connectorLeaveMenuTitleView;

    @UiThread
    public ConnectorUpdateActionDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.connector_mute_menu_title);
        if (view != null) {
            connectorMuteMenuTitleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.muteClicked();
                }
            });
        }
        view = source.findViewById(R.id.mark_as_read);
        target.markAsRead = view;
        if (view != null) {
            markAsReadView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.markAsReadClicked();
                }
            });
        }
        view = source.findViewById(R.id.connector_archive_menu_title);
        if (view != null) {
            connectorArchiveMenuTitleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.archiveClicked();
                }
            });
        }
        view = source.findViewById(R.id.connector_leave_menu_title);
        target.leaveGroup = view;
        if (view != null) {
            connectorLeaveMenuTitleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.leaveClicked();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.markAsRead = null;
        target.leaveGroup = null;

        if (connectorMuteMenuTitleView != null) {
            connectorMuteMenuTitleView.setOnClickListener(null);
            connectorMuteMenuTitleView = null;
        }
        if (markAsReadView != null) {
            markAsReadView.setOnClickListener(null);
            markAsReadView = null;
        }
        if (connectorArchiveMenuTitleView != null) {
            connectorArchiveMenuTitleView.setOnClickListener(null);
            connectorArchiveMenuTitleView = null;
        }
        if (connectorLeaveMenuTitleView != null) {
            connectorLeaveMenuTitleView.setOnClickListener(null);
            connectorLeaveMenuTitleView = null;
        }

        this.target = null;
    }
}
