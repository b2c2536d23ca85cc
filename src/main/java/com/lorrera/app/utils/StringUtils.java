/*
 * Static string helpers: null and blank checks, phone and email validation, joining and splitting,
 * and readable summaries of Employee lists built from ContactUtils display names. "Blank" means
 * null or empty after trim, while "empty" means null or exactly "". The summary methods share one
 * layout: one name alone, two as "A and B", three as "A, B and C", and more as the first maxLength
 * names plus a remainder count. summarizeEmployeesPrioritized first moves employees whose first
 * name contains the input text to the front.
 */
package com.lorrera.app.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.lorrera.app.models.Employee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isNullOrEmpty(@Nullable String string) {
        return string == null || string.equals("");
    }

    public static boolean isNullOrBlank(@Nullable String string) {
        // trim removes every character up to space, so "  \t" counts as blank.
        return string == null || string.trim().isEmpty();
    }

    public static String capitalize(String input) {
        // Only the first character changes: "hello" becomes "Hello", and null or "" is returned as
        // is.
        return input != null && !input.isEmpty() ? Character.toUpperCase(input.charAt(0)) + (input.length() > 1 ? input.substring(1) : "") : input;
    }

    public static String codePointToString(int i) {
        // A supplementary code point gives a two-char surrogate pair, for example 0x1F600 gives a
        // string of length 2.
        return new String(Character.toChars(i));
    }

    public static boolean isTextViewEmpty(@NonNull TextView textView) {
        return isNullOrBlank(textView.getText().toString());
    }

    public static boolean isNotBlank(@Nullable String string) {
        return !isNullOrBlank(string);
    }

    public static boolean isNotBlankCharSequence(@Nullable CharSequence charSequence) {
        // Converts through String.valueOf so that any CharSequence, such as an Editable, can be
        // checked.
        return charSequence != null && isNotBlank(String.valueOf(charSequence));
    }

    public static boolean isTextViewNotEmpty(@NonNull TextView textView) {
        return !isTextViewEmpty(textView);
    }

    public static boolean isNotEmpty(@Nullable String string) {
        return !isNullOrEmpty(string);
    }

    public static boolean isTenDigitNumber(String string) {
        // Checks the length only, so any 10-character string passes, digits or not.
        return string != null && string.length() == 10;
    }

    public static boolean equalsNullSafe(@Nullable String str1, @Nullable String str2) {
        // True when both are null or when they are equal by equals.
        return str1 == null && str2 == null || str1 != null && str1.equals(str2);
    }

    public static String formatPhoneNumber(@NonNull String string) {
        return PhoneNumberUtils.formatNumber(string);
    }

    public static @Nullable
    String formatPhoneIfValid(@Nullable String phone) {
        // Input that is not exactly 10 characters long, including null, is returned unchanged.
        return isTenDigitNumber(phone) ? formatPhoneNumber(phone) : phone;
    }

    public static boolean isEmail(CharSequence text) {
        Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");

        if (text == null) {
            return false;
        } else {
            return emailPattern.matcher(text).matches();
        }
    }

    public static boolean isE164Phone(CharSequence text) {
        // Both checks run on the stripped text: "+1 (555) 123-4567" becomes "+15551234567", which
        // passes the plus-and-1-to-15-digits rule.
        return text != null && Patterns.PHONE.matcher(stripPhoneFormatting(text.toString())).matches()
                && Pattern.compile("^\\+[0-9]{1,15}$").matcher(stripPhoneFormatting(text.toString())).matches();
    }

    public static boolean isPhoneNumber(CharSequence text) {
        if (text == null) {
            return false;
        } else {
            // Unlike isE164Phone, this accepts numbers without a leading "+".
            return Patterns.PHONE.matcher(stripPhoneFormatting(text.toString())).matches();
        }
    }

    public static String stripPhoneFormatting(@NonNull String phone) {
        // Removes only parentheses, spaces and hyphens: "(555) 123-4567" becomes "5551234567", and
        // dots are kept.
        return phone.replaceAll("(\\(|\\)| |-)", "");
    }

    /**
     * Returns the first non-blank string in a var-args list otherwise returns ""
     *
     * @param strings the candidates
     * @return The first non-blank string or "" if there isn't one
     */
    public static @NonNull
    String firstNonBlank(@Nullable String... strings) {
        for (String s : strings) {
            if (StringUtils.isNotBlank(s)) {
                return s;
            }
        }
        return "";
    }

    public static String findContainingIgnoreCase(Collection<String> strings, String stringToCheck) {
        // The probe is lowercased once. The first element whose lowercase form contains it is
        // returned, otherwise null.
        stringToCheck = stringToCheck.toLowerCase();
        for (String currentString : strings) {
            if (currentString.toLowerCase().contains(stringToCheck)) {
                return currentString;
            }
        }

        return null;
    }

    public static String findEqualIgnoreCase(Collection<String> strings, String stringToCheck) {
        // Returns the first match in the collection's iteration order, or null.
        for (String currentString : strings) {
            if (currentString.equalsIgnoreCase(stringToCheck)) {
                return currentString;
            }
        }

        return null;
    }

    public static @NonNull
    String joinWithSeparator(@Nullable Collection<?> collection, @NonNull String separator) {
        if (collection == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator<?> iterator = collection.iterator();
            // The separator goes only between elements: ["a", "b"] with ";" gives "a;b". Null
            // elements appear as "null", and an empty collection gives "".
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                if (iterator.hasNext()) {
                    builder.append(separator);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Example: seven members with non-blank first names A to G and maxToDisplay 5 give
     * "A, B, C, D, E +2". Members with blank names are skipped but still counted in the remainder.
     */
    public static String listFirstNames(List<Employee> employees, int maxToDisplay) {
        String listText = "";
        int nameCount = 0;
        for (int i = 0; i < employees.size(); i++) {
            // getFirstname must be non-null for every employee, including those after the cutoff
            // that is reached.
            String firstName = employees.get(i).getFirstname().trim();
            if (StringUtils.isNotEmpty(firstName)) {
                listText += firstName;
                listText += ", ";
                nameCount += 1;
                // The check comes after the append, so maxToDisplay 0 still shows one name.
                if (nameCount >= maxToDisplay) {
                    break;
                }
            }
        }
        // Removes the trailing ", " from the last name that was added.
        if (listText.length() > 2) {
            listText = listText.substring(0, listText.length()-2);
        }
        int remainingEmployees = employees.size() - nameCount;
        if (remainingEmployees > 0) {
            listText += " +" + remainingEmployees;
        }
        return listText;
    }

    public static String summarizeEmployees(List<Employee> employees) {
        // With five employees this gives "A, B, C \n+ 2 more", while exactly three use the "A, B
        // and C" form.
        return summarizeEmployeesWithFormat(employees, 3, "\n+ %d more", true);
    }

    public static String summarizeEmployees(List<Employee> employees, int maxLength) {
        return summarizeEmployeesWithFormat(employees, maxLength, "+%d", false);
    }

    public static String summarizeEmployees(List<Employee> employees, int maxLength, boolean showFirstNames) {
        return summarizeEmployeesWithFormat(employees, maxLength, "+%d", showFirstNames);
    }

    public static String summarizeEmployeesPrioritized(List<Employee> employees, int maxLength, String inputText, boolean showFirstName) {
        // Null or empty input gives "" before any lookups.
        if (employees == null || employees.isEmpty()) return "";

        StringBuilder summary = new StringBuilder();

        List<Employee> prioritizedEmployees = new ArrayList<>();
        for (Employee employee : employees) {
            // Case-insensitive substring match on first names. An empty inputText matches everyone
            // and leaves the order unchanged.
            if (employee.getFirstname().toLowerCase().contains(inputText.toLowerCase())) {
                prioritizedEmployees.add(employee);
            }
        }
        // The second pass adds the remaining employees in their original order, skips nulls, and
        // uses equals to avoid duplicates.
        for (Employee employee : employees) {
            if (employee == null) continue;
            if (!prioritizedEmployees.contains(employee)) {
                prioritizedEmployees.add(employee);
            }
        }

        // The layouts for one to three employees ignore maxLength.
        switch (prioritizedEmployees.size()) {
            case 0:
                return "";

            case 1: {
                return ContactUtils.getDisplayName(prioritizedEmployees.get(0), showFirstName);
            }

            case 2: {
                summary.append(ContactUtils.getDisplayName(prioritizedEmployees.get(0), showFirstName))
                        .append(' ').append("and").append(' ')
                        .append(ContactUtils.getDisplayName(prioritizedEmployees.get(1), showFirstName));
                break;
            }

            case 3: {
                int lastIndex = prioritizedEmployees.size() - 1;
                for (int i = 0; i <= lastIndex; i++) {
                    summary.append(ContactUtils.getDisplayName(prioritizedEmployees.get(i), showFirstName));
                    // Comma between names, "and" before the last one
                    if (i < lastIndex - 1) {
                        summary.append(',').append(' ');
                    } else if (i == lastIndex - 1) {
                        summary.append(' ').append("and").append(' ');
                    }
                }
                break;
            }

            default: {
                // Commas go only between the names that are shown.
                for (int i = 0; i < maxLength && i < prioritizedEmployees.size(); i++) {
                    summary.append(ContactUtils.getDisplayName(prioritizedEmployees.get(i), showFirstName));
                    if (i < maxLength - 1 && i < prioritizedEmployees.size() - 1)
                        summary.append(',').append(' ');
                }

                // With six employees and maxLength 3 this yields "A, B, C, +3".
                int remainder = prioritizedEmployees.size() - maxLength;
                if (remainder > 0) {
                    // Locale.US keeps the count in ASCII digits under any default locale.
                    summary.append(String.format(Locale.US, ", +%d", remainder));
                }
            }
        }

        return summary.toString();
    }

    /**
     * Null entries are dropped first, so a list holding only nulls gives "".
     */
    private static String summarizeEmployeesWithFormat(List<Employee> employees, int maxLength, String remainderFormat, boolean showFirstName) {
        if (employees == null || employees.isEmpty()) return "";

        StringBuilder summary = new StringBuilder();

        List<Employee> sendableEmployees = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee == null) continue;
            sendableEmployees.add(employee);
        }

        switch (sendableEmployees.size()) {
            case 0:
                return "";

            case 1: {
                return ContactUtils.getDisplayName(sendableEmployees.get(0), showFirstName);
            }

            case 2: {
                summary.append(ContactUtils.getDisplayName(sendableEmployees.get(0), showFirstName))
                        .append(' ').append("and").append(' ')
                        .append(ContactUtils.getDisplayName(sendableEmployees.get(1), showFirstName));
                break;
            }

            case 3: {
                int lastIndex = sendableEmployees.size() - 1;
                for (int i = 0; i <= lastIndex; i++) {
                    summary.append(ContactUtils.getDisplayName(sendableEmployees.get(i), showFirstName));
                    // Comma between names, "and" before the last one
                    if (i < lastIndex - 1) {
                        summary.append(',').append(' ');
                    } else if (i == lastIndex - 1) {
                        summary.append(' ').append("and").append(' ');
                    }
                }
                break;
            }

            default: {
                for (int i = 0; i < maxLength && i < sendableEmployees.size(); i++) {
                    summary.append(ContactUtils.getDisplayName(sendableEmployees.get(i), showFirstName));
                    // With five employees and maxLength 3, this gives "A, B, C" with no trailing
                    // comma.
                    if (i < maxLength - 1 && i < sendableEmployees.size() - 1)
                        summary.append(',').append(' ');
                }

                int remainder = sendableEmployees.size() - maxLength;
                if (remainder > 0) {
                    // The remainder follows a space: "+%d" gives "A, B, C +2".
                    summary.append(' ').append(String.format(Locale.US, remainderFormat, remainder));
                }
            }
        }

        return summary.toString();
    }


    public static boolean isNumeric(String number) {
        // Optional sign, optional integer part, optional dot, then at least one digit: "-1.5" and
        // ".5" match, while "1." and "1e5" do not.
        return number != null && number.matches("[-+]?\\d*\\.?\\d+");
    }

    public static String defaultIfEmpty(String string, String defaultIfEmpty) {
        // Null, empty and whitespace-only strings all give the default.
        return !isNotBlank(string) ? defaultIfEmpty : string;
    }

    public static @NonNull
    List<String> splitNonEmpty(@Nullable String string, @NonNull String delimiter) {
        if (isNotBlank(string)) {
            // The delimiter is a regular expression. Pieces are not trimmed: "a,, b ," split on
            // "," keeps "a" and " b ".
            String[] splits = string.split(delimiter);
            List<String> splitsList = new ArrayList<>(splits.length);
            for (String s : splits) {
                if (isNotBlank(s)) {
                    splitsList.add(s);
                }
            }
            return splitsList;
        } else {
            // This empty list is immutable, while the non-blank path returns a mutable ArrayList.
            return Collections.emptyList();
        }
    }
}
