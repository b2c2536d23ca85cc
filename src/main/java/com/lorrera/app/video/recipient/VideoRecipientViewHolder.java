/*
 * Shows one recipient row, employee or group, with a name, a title, a checkbox and an optional
 * multi-person picture; it is the holder created by VideoRecipientAdapter. A click on the checkbox
 * or the row flips the bound item's selected flag, posts a RecipientSelectedEvent with the item
 * id, a group flag and the new state, and updates the checkbox immediately. The name font reflects
 * selection only after the next bind, which follows once the adapter refreshes its rows.
 */
package com.lorrera.app.video.recipient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureView;

class VideoRecipientViewHolder extends RecyclerView.ViewHolder {

    /**
     * The layout may omit this view, hence the null checks.
     */
    @Nullable
    @BindView(R.id.employee_image)
    MultiEmployeePictureView recipientPicture;
    @BindView(R.id.name)
    CustomFontTextView recipientName;
    @BindView(R.id.title)
    CustomFontTextView recipientTitle;
    @BindView(R.id.video_recipient_checkbox)
    CheckBox recipientCheckbox;

    /**
     * Last bound item; while null, a click does nothing because toggleSelection only acts on a
     * RecipientItem.
     */
    private Object selectedItem;

    /**
     * layoutSize is the adapter's view type, 1 to 4, and fixes the picture size for the life of
     * this holder.
     */
    VideoRecipientViewHolder(View view, int layoutSize) {
        super(view);
        ButterKnife.bind(this, view);

        if(recipientPicture != null) {
            recipientPicture.setSize(layoutSize);
        }

    }

    void bind(Object item) {
        // Forced visible on every bind, since holders are recycled across items.
        recipientCheckbox.setVisibility(View.VISIBLE);
        this.selectedItem = item;

        if(item instanceof EmployeeRecipient) {
            EmployeeRecipient employeeRecipient = (EmployeeRecipient) item;

            if(recipientPicture != null) {
                recipientPicture.setEmployee(employeeRecipient.getEmployee());
            }
            recipientName.setText(employeeRecipient.getDisplayName());
            String title = employeeRecipient.getTitle();
            if(StringUtils.isNotBlank(title)) {
                recipientTitle.setText(title);
                recipientTitle.setVisibility(View.VISIBLE);
            } else {
                recipientTitle.setVisibility(View.GONE);
            }
            recipientCheckbox.setChecked(employeeRecipient.isSelected());
            updateNameFont(employeeRecipient);
        } else if(item instanceof RecipientGroup) {
            RecipientGroup recipientGroup = (RecipientGroup) item;
            String name = recipientGroup.getDisplayName();
            // An unnamed group shows a fallback string resource instead of a blank name.
            if(StringUtils.isNullOrBlank(name)) {
                name = recipientName.getContext().getString(R.string.video_recipient_group_no_name);
            }

            if (recipientPicture != null) {
                recipientPicture.setEmployees(recipientGroup.getId(), recipientGroup.getEmployees());
            }
            recipientName.setText(name);
            // Unlike an employee row, a group row always keeps its title visible.
            recipientTitle.setText(recipientGroup.getNamesSummary());
            recipientTitle.setVisibility(View.VISIBLE);
            recipientCheckbox.setChecked(recipientGroup.isSelected());
            updateNameFont(recipientGroup);
        }
    }

    @OnClick({ R.id.video_recipient_checkbox, R.id.root_view })
    void onCheckboxClicked() {
        toggleSelection(this.selectedItem);
    }

    private void toggleSelection(@NonNull Object item) {
        if(item instanceof RecipientItem) {
            RecipientItem recipientItem = (RecipientItem) item;
            boolean selected = !recipientItem.isSelected();
            recipientItem.setSelected(selected);

            // The adapter's onRecipientSelected handles this event type and rebuilds selection
            // state from its id sets.
            EventBus.getInstance().post(
                    new RecipientSelectedEvent(
                            recipientItem.getId(),
                            recipientItem instanceof RecipientGroup, selected));
            recipientCheckbox.setChecked(selected);
        }

    }

    /**
     * Chosen from the item's flag when the row is bound, not on click.
     */
    private void updateNameFont(RecipientItem recipientItem) {
        if(recipientItem.isSelected()) {
            recipientName.setCustomFont(R.string.font_bold);
        } else {
            recipientName.setCustomFont(R.string.font_regular);
        }
    }

}
