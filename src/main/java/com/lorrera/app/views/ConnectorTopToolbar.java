/*
 * Top toolbar that inflates its layout into itself, binds its children with ButterKnife and routes
 * clicks two ways. Search and drawer clicks post events to the shared EventBus. Drawer and menu
 * item clicks also reach a MenuCallbacks object set through setupToolbarMenu.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuView;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.ProfileClickEvent;
import com.lorrera.app.events.SearchRequestEvent;

public class ConnectorTopToolbar extends RelativeLayout {

    private MenuCallbacks menuCallbacks;

    public ConnectorTopToolbar(Context context) {
        this(context, null);
    }

    public ConnectorTopToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectorTopToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.connector_top_toolbar, this);
        // Binding must follow inflate, because the bound children only exist once the layout is
        // attached; in the reverse order the required lookups throw.
        ButterKnife.bind(this);
    }

    @BindView(R.id.action_items)
    ViewGroup actionItems;

    @BindView(R.id.title)
    CustomFontTextView titleView;

    @BindView(R.id.drawer_button)
    MaterialMenuView materialMenuView;

    @BindView(R.id.connector_menu_item)
    View menuItem;

    @OnClick(R.id.connector_search_icon_collapsed)
    void searchClicked() {
        EventBus.getInstance().post(new SearchRequestEvent());
    }

    @OnClick(R.id.drawer_button)
    void profileClicked() {
        // The callbacks run first, then ProfileClickEvent is posted whether or not callbacks were
        // set.
        if (menuCallbacks != null) {
            menuCallbacks.onProfileClicked();
        }
        EventBus.getInstance().post(new ProfileClickEvent());
    }

    /**
     * The click listener captures callbacks directly, so a later call replaces both it and
     * menuCallbacks. Passing null still shows the item, and its clicks then do nothing.
     */
    public void setupToolbarMenu(final MenuCallbacks callbacks) {
        menuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onMenuClicked();
                }
            }
        });
        menuCallbacks = callbacks;
        menuItem.setVisibility(VISIBLE);
    }

    /**
     * No-op defaults let a subclass override only the callback it needs.
     */
    public static class MenuCallbacks {
        protected void onProfileClicked() {}
        protected void onMenuClicked() {}
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
