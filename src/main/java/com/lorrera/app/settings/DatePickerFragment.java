/*
 * Shows a date picker dialog that opens at a given date, blocks dates after today, and posts the
 * chosen date with a caller-supplied type tag on the app event bus. newInstance stores the date
 * and the tag in the fragment arguments. onCreate reads them back, falling back to now and an
 * empty tag. onCreateDialog builds the dialog from those values, and onDateSet publishes a
 * DateSetEvent.
 */
package com.lorrera.app.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.lorrera.app.bus.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Argument keys shared by newInstance and onCreate, so both must change together.
     */
    private static final String KEY_CURRENT_DATE = "CURRENT_DATE";
    private static final String KEY_TYPE = "TYPE";

    @Nullable private Date currentDate;
    @Nullable private String eventType;

    @NonNull
    public static DatePickerFragment newInstance(String type, Date currentDate){
        DatePickerFragment dialog = new DatePickerFragment();
        Bundle args = new Bundle();
        // Fragment arguments are restored when the fragment is recreated, so the date and tag come
        // back after a rotation without extra state saving.
        args.putSerializable(KEY_CURRENT_DATE, currentDate);
        args.putSerializable(KEY_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both keys are required; if either one is missing, the picker opens at the current moment
        // with an empty tag.
        if (args != null && args.containsKey(KEY_CURRENT_DATE) && args.containsKey(KEY_TYPE)) {
            currentDate = (Date) args.getSerializable(KEY_CURRENT_DATE);
            eventType = args.getString(KEY_TYPE);
        } else {
            currentDate = new Date();
            eventType = "";
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = new GregorianCalendar();
        c.setTime(currentDate);
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is what DatePickerDialog expects, so a March date
        // gives month 2 and needs no adjustment.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, month, day);
        // Days after the moment the dialog is built are disabled, so no future date can be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month arrives zero-based and is forwarded unchanged; eventType lets a listener tell
        // which picker sent the event.
        EventBus.getInstance().post(new DateSetEvent(eventType, year, month, day));
    }
}
