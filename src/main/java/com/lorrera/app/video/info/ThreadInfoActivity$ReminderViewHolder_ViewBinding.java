/*
 * Wires the reminder row holder to its view. The constructor stores each required view on the
 * holder and installs listeners that forward to the holder's methods. The reminder switch gets two
 * listeners: a checked-change one calling checkedChanged and a debounced click one calling
 * clickedSwitch. The change-time button calls clickedChangeTime, and both the header section and
 * the close button call clickToggleReminderSection. Each view that got a listener is kept in a
 * field so unbind can remove it again; unbind clears the holder's fields and may run only once.
 */
package com.lorrera.app.video.info;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.DaySelectorView;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ThreadInfoActivity$ReminderViewHolder_ViewBinding<T extends ThreadInfoActivity.ReminderViewHolder> implements Unbinder {
  protected T target;

  /**
   * These four fields exist only so unbind can reach the views whose listeners it must remove;
   * views without listeners are not kept.
   */
  private View viewReminderSwitch;
  private View viewChangeTimeButton;
  private View viewReminderHeaderSection;
  private View viewCloseButton;

  /**
   * target is final because the anonymous listeners capture it and call its methods long after the
   * constructor returns.
   */
  @UiThread
  public ThreadInfoActivity$ReminderViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.reminderTitle = Utils.findRequiredViewAsType(source, R.id.reminder_title, "field 'reminderTitle'", CustomFontTextView.class);
    target.reminderSubtitle = Utils.findRequiredViewAsType(source, R.id.reminder_subtitle, "field 'reminderSubtitle'", CustomFontTextView.class);
    target.expandableLayout = Utils.findRequiredViewAsType(source, R.id.expandable_layout, "field 'expandableLayout'", ExpandableLayout.class);
    target.downChevron = Utils.findRequiredView(source, R.id.down_chevron, "field 'downChevron'");
    View view;
    // A single lookup of the switch is cast into the field and also receives both listeners, so
    // the field and the listened view are the same object.
    view = Utils.findRequiredView(source, R.id.reminder_switch, "field 'switchCompat', method 'checkedChanged', and method 'clickedSwitch'");
    target.switchCompat = Utils.castView(view, R.id.reminder_switch, "field 'switchCompat'", SwitchCompat.class);
    viewReminderSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkedChanged();
      }
    });
    // Clicks on the switch go through a debouncing listener, so rapid repeated taps do not each
    // run clickedSwitch, while every checked change still reaches checkedChanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedSwitch();
      }
    });
    target.setTime = Utils.findRequiredViewAsType(source, R.id.set_time, "field 'setTime'", CustomFontTextView.class);
    target.sunday = Utils.findRequiredViewAsType(source, R.id.sunday, "field 'sunday'", DaySelectorView.class);
    target.monday = Utils.findRequiredViewAsType(source, R.id.monday, "field 'monday'", DaySelectorView.class);
    target.tuesday = Utils.findRequiredViewAsType(source, R.id.tuesday, "field 'tuesday'", DaySelectorView.class);
    target.wednesday = Utils.findRequiredViewAsType(source, R.id.wednesday, "field 'wednesday'", DaySelectorView.class);
    target.thursday = Utils.findRequiredViewAsType(source, R.id.thursday, "field 'thursday'", DaySelectorView.class);
    target.friday = Utils.findRequiredViewAsType(source, R.id.friday, "field 'friday'", DaySelectorView.class);
    target.saturday = Utils.findRequiredViewAsType(source, R.id.saturday, "field 'saturday'", DaySelectorView.class);
    view = Utils.findRequiredView(source, R.id.change_time_button, "method 'clickedChangeTime'");
    viewChangeTimeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedChangeTime();
      }
    });
    // The header section and the close button run the same toggle handler but are separate views,
    // so each needs its own field for unbind.
    view = Utils.findRequiredView(source, R.id.reminder_header_section, "method 'clickToggleReminderSection'");
    viewReminderHeaderSection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickToggleReminderSection();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'clickToggleReminderSection'");
    viewCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickToggleReminderSection();
      }
    });
  }

  @Override
  @android.support.annotation.CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.reminderTitle = null;
    target.reminderSubtitle = null;
    target.expandableLayout = null;
    target.downChevron = null;
    target.switchCompat = null;
    target.setTime = null;
    target.sunday = null;
    target.monday = null;
    target.tuesday = null;
    target.wednesday = null;
    target.thursday = null;
    target.friday = null;
    target.saturday = null;

    ((CompoundButton) viewReminderSwitch).setOnCheckedChangeListener(null);
    // The switch carried two listeners; the checked-change one is removed just above and the click
    // one here, before the reference is dropped.
    viewReminderSwitch.setOnClickListener(null);
    viewReminderSwitch = null;
    viewChangeTimeButton.setOnClickListener(null);
    viewChangeTimeButton = null;
    viewReminderHeaderSection.setOnClickListener(null);
    viewReminderHeaderSection = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;

    // Clearing target last makes any further unbind throw instead of clearing twice.
    this.target = null;
  }
}
