/*
 * Shows up to four employees' pictures by inflating the quadrant layout that matches the count
 * into the container and giving each picture view an employee id. setEmployee and setEmployees
 * replace the stored list and call updateViews, which swaps layouts only when the count changes
 * and then binds employees to picture views in order. Empty lists and null single employees leave
 * the display as it is.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;
import com.lorrera.app.models.Employee;

import java.util.ArrayList;
import java.util.List;

public class MultiEmployeePictureRoundedView extends FrameLayout {
    @BindView(R.id.multi_employee_picture_container) FrameLayout container;
    @BindView((R.id.cover)) View coverImageView;
    /**
     * Index n-1 holds the layout for n pictures, and imageIds lists the picture view ids each
     * layout must contain.
     */
    private static final int[] layoutIds = {
        R.layout.employee_photo_quadrants_1_layout,
        R.layout.employee_photo_quadrants_2_layout,
        R.layout.employee_photo_quadrants_3_layout,
        R.layout.employee_photo_quadrants_4_layout};
    private static final int[] imageIds = {
            R.id.image1, R.id.image2, R.id.image3, R.id.image4};

    private final List<Employee> employees;
    private String groupId;
    /**
     * Stays -1 until the first layout, so the first non-empty update always inflates one.
     */
    private int size = -1;
    private List<EmployeeProfilePictureView> pictureViews;

    public MultiEmployeePictureRoundedView(Context context) {
        this(context, null);
    }

    public MultiEmployeePictureRoundedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiEmployeePictureRoundedView(Context c, AttributeSet a, int defaultStyle) {
        super(c, a, defaultStyle);

        initViews();
        employees = new ArrayList<>();
    }

    private void initViews() {
        ButterKnife.bind(
                this,
                inflate(getContext(), R.layout.multi_employee_picture_view_rounded, this));
        pictureViews = new ArrayList<>();
    }

    public void setEmployee(Employee employee) {
        if (employee != null) {
            // A single employee has no group, so the group id is cleared.
            groupId = null;
            employees.clear();
            employees.add(employee);
            updateViews();
        }
    }

    public void setEmployees(String groupId, List<Employee> employees) {
        if (!employees.isEmpty()) {
            this.groupId = groupId;
            this.employees.clear();
            this.employees.addAll(employees);
            updateViews();
        }
    }

    private void updateViews() {
        final int currentSize = size;
        // Capped at four, e.g. six employees show only the first four.
        final int newSize = Math.min(layoutIds.length, employees.size());

        if (currentSize != newSize && newSize > 0) {
            setSize(newSize);
        }

        // The cases fall through, so size 3 binds indexes 2, 1 and 0, one employee to each picture
        // view.
        switch (size) {
            case 4:
                bindEmployee(employees.get(3), pictureViews.get(3));
            case 3:
                bindEmployee(employees.get(2), pictureViews.get(2));
            case 2:
                bindEmployee(employees.get(1), pictureViews.get(1));
            case 1:
                bindEmployee(employees.get(0), pictureViews.get(0));
                break;
        }
    }

    /**
     * size must be at most four to index the arrays, and zero or less leaves the container empty.
     * Each call rebuilds the layout, dropping the picture views of the previous size.
     */
    public void setSize(int size) {
        this.size = size;
        pictureViews.clear();
        container.removeAllViews();

        if (size > 0) {
            final View layout = inflate(getContext(), layoutIds[size - 1], null);
            for (int i = 0; i < size; ++i) {
                pictureViews.add((EmployeeProfilePictureView) layout.findViewById(imageIds[i]));
            }
            container.addView(layout);
        }
    }

    private void bindEmployee(Employee employee, EmployeeProfilePictureView view) {
        view.setEmployeeId(employee.getId());
    }
}
