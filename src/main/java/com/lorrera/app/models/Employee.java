/*
 * Mutable record of a person, filled through setters, copied from a User by fromUser, or rebuilt
 * from a Parcel by the constructor that mirrors writeToParcel. Several setters normalize input
 * (the phone is passed through stripPhoneFormatting and the email is trimmed), and several getters
 * turn null into an empty string, so raw fields and getter results can differ. Identity rests on
 * id: equals and hashCode use it, while deepEquals compares the sixteen parceled string fields.
 * setUnknownUser wipes most profile details when a person is marked unknown.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.utils.MiscUtils;
import com.lorrera.app.utils.StringUtils;

public class Employee implements Parcelable {

	private String phone;
	private String slack;
	private String location;
	private String department;
	private String lastname;
	private String firstname;
	private String nickname;
	private String large_pictureUrl;
	private String id;
	private String title;
	private String email;
	private String managerId;
	private String source;
	/**
	 * Starts as an empty string rather than null, and setUnknownUser resets it to the empty string
	 * as well.
	 */
	private String dob = "";
	private String startDate;
	private String domain;
    private String preferredCom;

	/**
	 * Zero means not computed yet; getColour fills it lazily from the id.
	 */
	private int colour;

	private boolean emailVerified;
	private boolean helpfulUser;
	private boolean invited;
	private boolean isUnknownUser = false;

	public Employee() {}

    public void setPreferredCom(String preferredContactMethod) {
        this.preferredCom = preferredContactMethod;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same position in the other. source, colour, emailVerified, helpfulUser and
     * invited are not in the parcel, so a rebuilt instance has null, zero or false for them and
     * recomputes colour from id on demand.
     */
    public Employee(Parcel in) {
        this.preferredCom = in.readString();
        this.phone = in.readString();
        this.slack = in.readString();
        this.location = in.readString();
        this.department = in.readString();
        this.lastname = in.readString();
        this.firstname = in.readString();
        this.nickname = in.readString();
        this.large_pictureUrl = in.readString();
        this.id = in.readString();
        this.title = in.readString();
        this.email = in.readString();
        this.managerId = in.readString();
        this.dob = in.readString();
        this.startDate = in.readString();
        this.domain = in.readString();
        this.isUnknownUser = in.readInt() == 1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        // Null stays null; any other value is passed through StringUtils.stripPhoneFormatting
        // before being stored.
        this.phone = phone != null ? StringUtils.stripPhoneFormatting(phone) : null;
    }

    public String getSlack() {
        return slack;
    }

    public void setSlack(String slack) {
        this.slack = slack;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    @NonNull
    public String getLastname() {
        // Null becomes an empty string and surrounding whitespace is dropped, so a stored " Lee "
        // reads back as "Lee" while the field keeps the raw text.
        return lastname == null ? "" : lastname.trim();
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    @NonNull
    public String getFirstname() {
        return firstname == null ? "" : firstname.trim();
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getNickname() {
        // Null becomes an empty string, but unlike the name getters the value is not trimmed.
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @NonNull
	public String getLarge_pictureUrl() {
		return large_pictureUrl == null ? "" : large_pictureUrl;
	}

	public void setLarge_pictureUrl(String large_pictureUrl) {
		this.large_pictureUrl = large_pictureUrl;
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email != null ? email.trim() : null;
    }

	public String getManagerId() {
		return managerId;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDomain() { return domain; }

	public void setDomain(String domain) { this.domain = domain; }

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isHelpfulUser() {
        return helpfulUser;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setHelpfulUser(boolean helpfulUser) {
        this.helpfulUser = helpfulUser;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isUnknownUser() {
        return isUnknownUser;
    }

    public void setUnknownUser(boolean isUnknownUser) {
        this.isUnknownUser = isUnknownUser;
        // Fields are cleared only on true. The id, names, email, picture URL, domain, preferred
        // contact method and source are kept, and setting false later does not restore cleared
        // values.
        if (isUnknownUser) {
            this.phone = null;
            this.dob = "";
            this.nickname = null;
            this.location = null;
            this.startDate = null;
            this.managerId = null;
            this.title = null;
            this.slack = null;
            this.department = null;
        }
    }

    /**
     * Compares ids only. Both this instance's id and the argument must be non-null, or a
     * NullPointerException is thrown.
     */
    public boolean equals(Employee employee) {
        return this.id.equals(employee.id);
    }

    public boolean deepEquals(Employee employee) {
        // Compares the raw fields, not the trimmed or defaulted getter values, so first names
        // "Ann" and " Ann" differ here. source, colour and the boolean flags are not compared.
        return (
                employee != null &&
                MiscUtils.deepEquals(this.preferredCom, employee.preferredCom) &&
                MiscUtils.deepEquals(this.phone, employee.phone) &&
                MiscUtils.deepEquals(this.slack, employee.slack) &&
                MiscUtils.deepEquals(this.location, employee.location) &&
                MiscUtils.deepEquals(this.department, employee.department) &&
                MiscUtils.deepEquals(this.lastname, employee.lastname) &&
                MiscUtils.deepEquals(this.firstname, employee.firstname) &&
                MiscUtils.deepEquals(this.nickname, employee.nickname) &&
                MiscUtils.deepEquals(this.large_pictureUrl, employee.large_pictureUrl) &&
                MiscUtils.deepEquals(this.id, employee.id) &&
                MiscUtils.deepEquals(this.title, employee.title) &&
                MiscUtils.deepEquals(this.email, employee.email) &&
                MiscUtils.deepEquals(this.managerId, employee.managerId) &&
                MiscUtils.deepEquals(this.dob, employee.dob) &&
                MiscUtils.deepEquals(this.startDate, employee.startDate) &&
                MiscUtils.deepEquals(this.domain, employee.domain)
        );
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.preferredCom);
        dest.writeString(this.phone);
        dest.writeString(this.slack);
        dest.writeString(this.location);
        dest.writeString(this.department);
        dest.writeString(this.lastname);
        dest.writeString(this.firstname);
        dest.writeString(this.nickname);
        dest.writeString(this.large_pictureUrl);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.email);
        dest.writeString(this.managerId);
        dest.writeString(this.dob);
        dest.writeString(this.startDate);
        dest.writeString(this.domain);
        // The unknown-user flag travels as 1 or 0 after the strings and is read back with the == 1
        // test.
        dest.writeInt(this.isUnknownUser ? 1 : 0);
    }

    public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel source) {
            return new Employee(source);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };

    @ColorInt
    public int getColour() {
        // If the colour seeded from an id is 0, it is seeded again on every call, because 0 is the
        // not-yet-computed marker.
        if (colour == 0) {
            colour = MiscUtils.seedColor(id);
        }
        return colour;
    }

    @Override
    public int hashCode() {
        String id = getId();
        // Two instances with id "42" share a hash. Any id that StringUtils.isNotBlank rejects
        // falls back to the identity hash from Object.
        return StringUtils.isNotBlank(id)
                ? id.hashCode()
                : super.hashCode();
    }

    public static @NonNull Employee fromUser(@NonNull User user) {
        // Goes through the setters, so the phone is stripped and the email trimmed on the way in.
        // source, the boolean flags and the unknown-user state are left at their defaults.
        Employee employee = new Employee();
        employee.setFirstname(user.getFirstname());
        employee.setLastname(user.getLastname());
        employee.setId(user.getId());
        employee.setTitle(user.getTitle());
        employee.setNickname(user.getNickname());
        employee.setPhone(user.getPhone());
        employee.setManagerId(user.getManagerId());
        employee.setLarge_pictureUrl(user.getLarge_pictureUrl());
        employee.setDob(user.getDob());
        employee.setDepartment(user.getDepartment());
        employee.setEmail(user.getEmail());
        employee.setPreferredCom(user.getPreferredCom());
        employee.setSlack(user.getSlack());
        employee.setLocation(user.getLocation());
        employee.setDomain(user.getDomain());
        employee.setStartDate(user.getStartDate());
        return employee;
    }

    public String getEmailDomain() {
        // Anything StringUtils.isEmail rejects is returned as it is, not parsed.
        if (!StringUtils.isEmail(email)) {
            return email;
        }
        else {
            String[] parts = email.split("@");
            return parts[1];
        }
    }

    @Override
    public String toString() {
        return "Employee{" +
                ", preferredContactMethod='" + preferredCom + '\'' +
                ", phone='" + phone + '\'' +
                ", slack='" + slack + '\'' +
                ", location='" + location + '\'' +
                ", department='" + department + '\'' +
                ", lastName='" + lastname + '\'' +
                ", firstName='" + firstname + '\'' +
                ", nickname='" + nickname + '\'' +
                ", largePictureUrl='" + large_pictureUrl + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", email='" + email + '\'' +
                ", managerId='" + managerId + '\'' +
                ", source='" + source + '\'' +
                ", dateOfBirth='" + dob + '\'' +
                ", startDate='" + startDate + '\'' +
                ", domain='" + domain + '\'' +
                ", colour=" + colour +
                ", emailVerified=" + emailVerified +
                ", helpfulUser=" + helpfulUser +
                ", invited=" + invited +
                ", isUnknownUser=" + isUnknownUser +
                '}';
    }

    public String getFullNameEmailOrPhone() {
        // Tests the raw fields, so a whitespace-only name counts as present. For example,
        // firstname "Ann" and lastname "Lee" give "Ann Lee", and only lastname "Lee" gives "Lee".
        // With no names, the email is used unless it is empty, which leaves the phone, and that
        // may be null.
        if (firstname != null && lastname != null && !firstname.isEmpty() && !lastname.isEmpty()) {
            return firstname + " " + lastname;
        } else if (firstname != null && !firstname.isEmpty()) {
            return firstname;
        } else if (lastname != null && !lastname.isEmpty()) {
            return lastname;
        } else if (email != null && !email.isEmpty()) {
            return email;
        } else {
            return phone;
        }
    }
}
