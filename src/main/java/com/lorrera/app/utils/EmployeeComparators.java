/*
 * Builds a comparator that puts employees who share the signed-in user's company domain or email
 * domain ahead of all others. Within each group, employees are ordered by their ContactUtils
 * display name using case-sensitive String.compareTo. A null user makes every match false, so the
 * order falls back to names alone.
 */
package com.lorrera.app.utils;

import android.support.annotation.Nullable;

import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;

import java.util.Comparator;

public class EmployeeComparators {

    /**
     * The anonymous comparator captures user, so the same user is used for every comparison the
     * comparator makes.
     */
    public static Comparator<Employee> getEmployeeComparator(@Nullable final User user) {
        return new Comparator<Employee>() {
            @Override
            public int compare(Employee left, Employee right) {
                return compareByDomain(left, right);
            }

            public int compareByDomain(Employee left, Employee right) {
                int resultValue;

                // A company match needs a non-null user domain equal to the employee's domain.
                boolean isEmployeeSignedInCompanyLeft = user != null && user.getDomain() != null && user.getDomain().equals(left.getDomain());
                boolean isEmployeeSignedInCompanyRight = user != null && user.getDomain() != null && user.getDomain().equals(right.getDomain());
                // An email match compares the user's email domain with the employee's email
                // domain.
                boolean isEmployeeSignedEmailDomainLeft = user != null && user.getEmailDomain().equals(left.getEmailDomain());
                boolean isEmployeeSignedEmailDomainRight = user != null && user.getEmailDomain().equals(right.getEmailDomain());

                // Either criterion puts an employee in the user's group, so a left company match
                // with a right email match still compares by name.
                if (isEmployeeSignedInCompanyLeft && isEmployeeSignedInCompanyRight || isEmployeeSignedEmailDomainLeft && isEmployeeSignedEmailDomainRight
                        || isEmployeeSignedInCompanyLeft && isEmployeeSignedEmailDomainRight || isEmployeeSignedInCompanyRight && isEmployeeSignedEmailDomainLeft) {
                    // Both employees match the user's company or email domain, so order alphabetically

                    resultValue = getNameComparator().compare(left, right);
                } else if (isEmployeeSignedInCompanyLeft || isEmployeeSignedEmailDomainLeft) {
                    // Only the left employee is in the user's group. For example, a left company
                    // match against a right employee with no match gives -1, and the left one
                    // sorts first.
                    resultValue = -1;
                } else if (isEmployeeSignedInCompanyRight || isEmployeeSignedEmailDomainRight) {
                    resultValue = 1;
                } else {
                    // Neither employee matches, so those outside the group are also ordered
                    // alphabetically among themselves.
                    resultValue = getNameComparator().compare(left, right);
                }

                return resultValue;
            }
        };
    }

    /**
     * Each call returns a new comparator instance.
     */
    private static Comparator<Employee> getNameComparator() {
        return new Comparator<Employee>() {
            @Override
            public int compare(Employee left, Employee right) {
                return compareByName(left, right);
            }

            public int compareByName(Employee left, Employee right) {
                // compareTo goes by UTF-16 code unit, so uppercase letters sort before lowercase:
                // "Zoe" comes before "adam".
                return ContactUtils.getDisplayName(left).compareTo(ContactUtils.getDisplayName(right));
            }
        };
    }
}
