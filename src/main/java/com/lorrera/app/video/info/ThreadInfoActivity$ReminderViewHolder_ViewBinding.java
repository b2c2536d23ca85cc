package com.lorrera.app.video.info;

import android.support.annotation.as;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.e_2;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.DaySelectorView;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Wires the reminder row. The switch feeds two handlers, and the header and close button share one
 * toggle.
 */
public class ThreadInfoActivity$ReminderViewHolder_ViewBinding<T extends ThreadInfoActivity.ReminderViewHolder> implements Unbinder {
  protected T target;

  private View viewReminderSwitch;
  private View viewChangeTimeButton;
  private View viewReminderHeaderSection;
  private View viewCloseButton;

  @as
  public ThreadInfoActivity$ReminderViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.reminderTitle = e_2.b(source, R.id.reminder_title, "field 'reminderTitle'", CustomFontTextView.class);
    target.reminderSubtitle = e_2.b(source, R.id.reminder_subtitle, "field 'reminderSubtitle'", CustomFontTextView.class);
    target.expandableLayout = e_2.b(source, R.id.expandable_layout, "field 'expandableLayout'", ExpandableLayout.class);
    target.downChevron = e_2.a(source, R.id.down_chevron, "field 'downChevron'");
    View view;
    // Checked changes call checkedChanged and taps call clickedSwitch, so one tap on the switch
    // runs both.
    view = e_2.a(source, R.id.reminder_switch, "field 'switchCompat', method 'checkedChanged', and method 'clickedSwitch'");
    target.switchCompat = e_2.c(view, R.id.reminder_switch, "field 'switchCompat'", SwitchCompat.class);
    viewReminderSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Fires whenever the checked state changes, including setChecked calls from bind and
        // updateSection, and each call saves the reminder.
        target.checkedChanged();
      }
    });
    view.setOnClickListener(new a_2() {
      @Override public void a(View p0) {
        target.clickedSwitch();
      }
    });
    target.setTime = e_2.b(source, R.id.set_time, "field 'setTime'", CustomFontTextView.class);
    target.sunday = e_2.b(source, R.id.sunday, "field 'sunday'", DaySelectorView.class);
    target.monday = e_2.b(source, R.id.monday, "field 'monday'", DaySelectorView.class);
    target.tuesday = e_2.b(source, R.id.tuesday, "field 'tuesday'", DaySelectorView.class);
    target.wednesday = e_2.b(source, R.id.wednesday, "field 'wednesday'", DaySelectorView.class);
    target.thursday = e_2.b(source, R.id.thursday, "field 'thursday'", DaySelectorView.class);
    target.friday = e_2.b(source, R.id.friday, "field 'friday'", DaySelectorView.class);
    target.saturday = e_2.b(source, R.id.saturday, "field 'saturday'", DaySelectorView.class);
    view = e_2.a(source, R.id.change_time_button, "method 'clickedChangeTime'");
    viewChangeTimeButton = view;
    view.setOnClickListener(new a_2() {
      @Override public void a(View p0) {
        target.clickedChangeTime();
      }
    });
    // The header and the close button both toggle the section.
    view = e_2.a(source, R.id.reminder_header_section, "method 'clickToggleReminderSection'");
    viewReminderHeaderSection = view;
    view.setOnClickListener(new a_2() {
      @Override public void a(View p0) {
        target.clickToggleReminderSection();
      }
    });
    view = e_2.a(source, R.id.close_button, "method 'clickToggleReminderSection'");
    viewCloseButton = view;
    view.setOnClickListener(new a_2() {
      @Override public void a(View p0) {
        target.clickToggleReminderSection();
      }
    });
  }

  @Override
  @android.support.annotation.i
  public void a() {
    T target = this.target;
    // A second unbind throws.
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
    viewReminderSwitch.setOnClickListener(null);
    viewReminderSwitch = null;
    viewChangeTimeButton.setOnClickListener(null);
    viewChangeTimeButton = null;
    viewReminderHeaderSection.setOnClickListener(null);
    viewReminderHeaderSection = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;

    this.target = null;
  }
}
