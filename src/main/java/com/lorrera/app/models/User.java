/*
 * Mutable Parcelable profile of a person. It holds contact details, name fields, organisational
 * links such as manager and project lead ids, and two flags. The phone and email setters normalise
 * their input, and createNewUser copies one user into another through those setters. getColour
 * derives a display colour from the id on first use and keeps it until clearColourResource is
 * called. The Parcel constructor and writeToParcel share a fixed field order, and the cached
 * colour is never parcelled.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.utils.MiscUtils;

public class User implements Parcelable {

    private String preferredCom;
    private String phone;
    private String location;
    private String department;
    private String lastname;
    private String firstname;
    private String bio;
    private String nickname;
    private String large_pictureUrl;
    private String id;
    private String title;
    private String projectLeadId;
    private String email;
    private String managerId;
    private String dob;
    private String domain;
    private String mostHelpfulId;
    private String slack;
    private String startDate;
    private String companyName;
    /**
     * Cached result of getColour, where null means not computed yet. It is left out of the parcel,
     * so it is rebuilt after unparcelling.
     */
    private Integer colourResource;

    private boolean emailVerified;
    private boolean helpfulUser;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: twenty strings, then two ints.
     * Adding, removing or moving a field on one side without the other shifts every later value
     * into the wrong field.
     */
    protected User(Parcel in) {
        preferredCom = in.readString();
        phone = in.readString();
        location = in.readString();
        department = in.readString();
        lastname = in.readString();
        firstname = in.readString();
        bio = in.readString();
        nickname = in.readString();
        large_pictureUrl = in.readString();
        id = in.readString();
        title = in.readString();
        projectLeadId = in.readString();
        email = in.readString();
        managerId = in.readString();
        dob = in.readString();
        domain = in.readString();
        mostHelpfulId = in.readString();
        slack = in.readString();
        startDate = in.readString();
        companyName = in.readString();
        // Booleans travel as ints. writeToParcel stores 1 or 0, and any value above zero reads
        // back as true.
        emailVerified = in.readInt() > 0;
        helpfulUser = in.readInt() > 0;
    }

    public String getPreferredCom() {
        return preferredCom;
    }

    public void setPreferredCom(String preferredCom) {
        this.preferredCom = preferredCom;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        // A null phone stays null. Any other value is stored after passing through
        // StringUtils.stripPhoneFormatting, so getPhone can return something different from what
        // was set.
        this.phone = phone != null ? StringUtils.stripPhoneFormatting(phone) : null;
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

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLarge_pictureUrl() {
        return large_pictureUrl;
    }

    public void setLarge_pictureUrl(String large_pictureUrl) {
        this.large_pictureUrl = large_pictureUrl;
    }


    @Nullable
    public String getId() {
        return id;
    }

    /**
     * Changing the id does not reset the cached colour. Call clearColourResource afterwards if
     * getColour must follow the new id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProjectLeadId() {
        return projectLeadId;
    }

    public void setProjectLeadId(String projectLeadId) {
        this.projectLeadId = projectLeadId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Surrounding whitespace is trimmed when the value is stored, and null stays null.
        // getEmail and getEmailDomain both see the trimmed value.
        this.email = email != null ? email.trim() : null;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    @Nullable
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMostHelpfulId() {
        return this.mostHelpfulId;
    }

    public void setMostHelpfulId(String mostHelpfulId) {
        this.mostHelpfulId = mostHelpfulId;
    }

    public String getSlack() {
        return slack;
    }

    public void setSlack(String slack) {
        this.slack = slack;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Nullable
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isEmailVerified() {
        return this.emailVerified;
    }

    /**
     * Looks only at the domain field, not at the email, and returns true when domain is not blank.
     */
    public boolean isValidatedDomain() {
        return StringUtils.isNotBlank(this.domain);
    }

    public void setHelpfulUser(boolean helpfulUser) {
        this.helpfulUser = helpfulUser;
    }

    public boolean isHelpfulUser() {
        return this.helpfulUser;
    }

    /**
     * Builds a separate User by reading the source's getters and calling the setters. The copy's
     * phone and email therefore pass through the normalising setters again. colourResource is not
     * copied, so the copy recomputes its colour on demand. The argument is dereferenced at once
     * and must not be null.
     */
    public static User createNewUser(User user) {

        User u = new User();
        u.setPreferredCom(user.getPreferredCom());
        u.setPhone(user.getPhone());
        u.setLocation(user.getLocation());
        u.setDepartment(user.getDepartment());
        u.setPhone(user.getPhone());
        u.setEmail(user.getEmail());
        u.setDob(user.getDob());
        u.setDomain(user.getDomain());
        u.setId(user.getId());
        u.setFirstname(user.getFirstname());
        u.setLastname(user.getLastname());
        u.setBio(user.getBio());
        u.setNickname(user.getNickname());
        u.setLarge_pictureUrl(user.getLarge_pictureUrl());
        u.setManagerId(user.getManagerId());
        u.setMostHelpfulId(user.getMostHelpfulId());
        u.setProjectLeadId(user.getProjectLeadId());
        u.setSlack(user.getSlack());
        u.setTitle(user.getTitle());
        u.setStartDate(user.getStartDate());
        u.setCompanyName(user.getCompanyName());
        u.setEmailVerified(user.isEmailVerified());
        u.setHelpfulUser(user.isHelpfulUser());
        return u;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preferredCom);
        dest.writeString(phone);
        dest.writeString(location);
        dest.writeString(department);
        dest.writeString(lastname);
        dest.writeString(firstname);
        dest.writeString(bio);
        dest.writeString(nickname);
        dest.writeString(large_pictureUrl);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(projectLeadId);
        dest.writeString(email);
        dest.writeString(managerId);
        dest.writeString(dob);
        dest.writeString(domain);
        dest.writeString(mostHelpfulId);
        dest.writeString(slack);
        dest.writeString(startDate);
        dest.writeString(companyName);
        dest.writeInt(emailVerified ? 1 : 0);
        dest.writeInt(helpfulUser ? 1 : 0);
    }

    /**
     * Rebuilds users through the Parcel constructor, so each one comes back with its colour not
     * yet computed.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    // Colour is derived from the id once and cached until cleared.
    public @ColorInt int getColour() {
        // Only the first call after construction, or after clearColourResource, reaches
        // MiscUtils.seedColor. Later calls return the stored value even if id has changed since.
        if (colourResource == null) {
            colourResource = MiscUtils.seedColor(id);
        }
        return colourResource;
    }

    /**
     * Forces the next getColour call to derive the colour again from the current id.
     */
    public void clearColourResource() {
        colourResource = null;
    }

    /**
     * True only when picture URL, first name, last name and title are all non-blank. A missing or
     * blank value in any one of them gives false.
     */
    public boolean isSufficientlyPopulated() {
        return StringUtils.isNotBlank(getLarge_pictureUrl())
                && StringUtils.isNotBlank(getFirstname())
                && StringUtils.isNotBlank(getLastname())
                && StringUtils.isNotBlank(getTitle());
    }

    /**
     * When StringUtils.isEmail rejects the value, the stored email is returned unchanged.
     * Otherwise the part after the first at sign is returned; split keeps only the segment at
     * index 1, so that part is cut at any second at sign.
     */
    public String getEmailDomain() {
        return !StringUtils.isEmail(email) ? email : email.split("@")[1];
    }

    @Override
    public String toString() {
        // Lists every field, including colourResource, which shows null until getColour has run.
        // Labels such as preferredContactMethod and dateOfBirth differ from the field names, and
        // the output includes email, phone and date of birth.
        return "User{" +
                "id='" + id + '\'' +
                ", domain='" + domain + '\'' +
                ", email='" + email + '\'' +
                ", preferredContactMethod='" + preferredCom + '\'' +
                ", phone='" + phone + '\'' +
                ", location='" + location + '\'' +
                ", department='" + department + '\'' +
                ", lastName='" + lastname + '\'' +
                ", firstName='" + firstname + '\'' +
                ", bio='" + bio + '\'' +
                ", nickname='" + nickname + '\'' +
                ", largePictureUrl='" + large_pictureUrl + '\'' +
                ", title='" + title + '\'' +
                ", projectLeadId='" + projectLeadId + '\'' +
                ", managerId='" + managerId + '\'' +
                ", dateOfBirth='" + dob + '\'' +
                ", mostHelpfulId='" + mostHelpfulId + '\'' +
                ", slack='" + slack + '\'' +
                ", startDate='" + startDate + '\'' +
                ", companyName='" + companyName + '\'' +
                ", colourResource=" + colourResource +
                ", emailVerified=" + emailVerified +
                ", helpfulUser=" + helpfulUser +
                '}';
    }
}
