/*
 * Holds the answers entered on the activation form as bean properties, each starting as an empty
 * string, false or an empty ListElement. It also keeps the choice lists the form offers in static
 * fields, which are built once when the class loads. The static initializer fills the study-field,
 * student-type and graduation-year lists and a fixed Location. It reads one placeholder label from
 * StudentActivator's resources, so those resources must be loadable when the class is first used.
 * Because the lists and the location are static, setting them through any instance changes what
 * every instance returns. Two package-private helpers return normalized forms of the serial number
 * and the email.
 */
package com.mathworks.activation;

import java.io.Serializable;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * This is our ActivationInfo JavaBean
 * that represents data from form
 */

public class ActivationInfo implements Serializable {

    private String email = "";

    /**
     * Kept exactly as typed; getStrippedSerialNumber gives the form with separators removed.
     */
    private String serialNumber = "";
    private boolean sentStudentProof = false;
    private boolean tempLicense = false;
    private boolean permanantLicense = false;

    private String faxNumber = "";
    private String address = "";

    private String firstName = "";
    private String middleName = "";
    private String lastName = "";

    private String schoolName = "";
    private ListElement schoolLocation = new ListElement();
    private ListElement studentType = new ListElement();
    private ListElement fieldOfStudy = new ListElement();
    private ListElement gradYear = new ListElement();
    /**
     * Holds nine entries once the static initializer has run: a placeholder, then eight
     * consecutive years.
     */
    private static ListElement[] gradYears;

    /**
     * Starts as an empty array rather than null, so callers can iterate over it before
     * setCountries is called.
     */
    private static ListElement[] countries = new ListElement[0];
    private static Location location;
    /**
     * Entry 0 is the placeholder; each entry becomes both the code and the description of one
     * study field.
     */
    private static final String[] studyStrings = new String[] {
            "(Please select)",
            "Aerospace Engineering",
            "Biosciences",
            "Business",
            "Chemical Engineering",
            "Chemistry",
            "Civil Engineering",
            "Computer Science",
            "Earth Sciences",
            "Economics",
            "Electrical Engineering",
            "Industrial Engineering",
            "Materials Sciences",
            "Mathematics",
            "Mechanical Engineering",
            "Other",
            "Physics and Astronomy",
            "Statistics"
    };
    private static ListElement[]studyFields = new ListElement[studyStrings.length];
    /**
     * Parallel to studentTypeStrings: index i gives the code for the i-th description. Both arrays
     * must have the same length, because the loop below is sized by the descriptions and indexes
     * the codes with the same i.
     */
    private static final String[] studentTypeCodes = new String[] {
        "(Please select)",
        "Undergraduate",
        "Graduate",
        "Doctoral",
        "Other"
    };
    private static final String[] studentTypeStrings = new String[] {
            "(Please select)",
            "Bachelor's",
            "Master's",
            "Doctoral",
            "Other"
        };
    private static ListElement[]studentTypes = new ListElement[studentTypeStrings.length];

    static final String FILE_NAME = "activation.xml";

    static {
        for (int i=0; i<studyStrings.length; i++) {
            ListElement elem = new ListElement();
            final String tmp = studyStrings[i];
            elem.setCode(tmp);
            elem.setDescription(tmp);
            studyFields[i] = elem;
        }
        for (int i=0; i<studentTypeStrings.length; i++) {
            ListElement elem = new ListElement();
            final String tmp0 = studentTypeCodes[i];
            final String tmp1 = studentTypeStrings[i];
            elem.setCode(tmp0);
            elem.setDescription(tmp1);
            studentTypes[i] = elem;
        }
        // A fixed address record that getLocation returns until setLocation replaces it.
        final Location l = new Location();
        l.setCompanyName("Example Vendor Company");
        l.setAddressLine1("100 Example Street");
        l.setAddressLine2("Attn: Student Validation Department");
        l.setCity("Exampletown");
        l.setState("XX");
        l.setZip("00000-0000");
        l.setCountryName("USA");
        l.setEmail("service@vendor.example");
        l.setPhone("555-0100");
        l.setFax("555-0199");
        location = l;

        // Graduation years: a "please select" entry followed by eight years starting with last year
        gradYears = new ListElement[9];
        // The placeholder uses the same resource string as both code and description.
        final String pleaseSelect = StudentActivator.getResources().getString("ALinfo.pleaseselect");
        ListElement e = new ListElement();
        e.setCode(pleaseSelect);
        e.setDescription(pleaseSelect);
        gradYears[0] = e;
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i=1; i<gradYears.length; i++) {
            // With current year Y, i = 1 gives Y and i = 8 gives Y + 7, so the list covers this
            // year and the seven after it.
            final String yearString = Integer.toString((currentYear - 1) + i);
            ListElement le = new ListElement();
            le.setCode(yearString);
            le.setDescription(yearString);
            gradYears[i] = le;
        }
     }

    /**
     * Instance fields start at their declared defaults; the shared lists come from the static
     * initializer.
     */
    public ActivationInfo() {
    }

    // Location Information
    public Location getLocation() {
        return location;
    }

    /**
     * Writes the static field, so every ActivationInfo sees the new location, not only this one.
     */
    public void setLocation(Location loc) {
        location = loc;
    }

    // Studying field
    public static ListElement[] getStudyFields() {
        return studyFields;
    }
    public static void setStudyFields(ListElement[] elems) {
        studyFields = elems;
    }

    // Student type
    public static ListElement[] getStudentTypes() {
        return studentTypes;
    }
    public static void setStudentTypes(ListElement[] elems) {
        studentTypes = elems;
    }

    // Countries
    public ListElement[] getCountries() {
        return countries;
    }
    /**
     * Static, so it replaces the list that getCountries returns on every instance.
     */
    public static void setCountries(ListElement[] l) {
        countries = l;
    }

    public String getSchoolName() {
        return schoolName;
    }
    public void setSchoolName(String s) {
        schoolName = s;
    }

    public ListElement getSchoolLocation() {
        return schoolLocation;
    }
    public void setSchoolLocation(ListElement l) {
        schoolLocation = l;
    }

    public ListElement getStudentType() {
        return studentType;
    }
    public void setStudentType(ListElement l) {
        studentType = l;
    }

    public ListElement getFieldOfStudy() {
        return fieldOfStudy;
    }
    public void setFieldOfStudy(ListElement l) {
        fieldOfStudy = l;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String s) {
        firstName = s;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String s) {
        middleName = s;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String s) {
        lastName = s;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String s) {
        address = s;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String s) {
        faxNumber = s;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String s) {
        email = s;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String s) {
        serialNumber = s;
    }

    public boolean getSentStudentProof() {
        return sentStudentProof;
    }

    public void setSentStudentProof(boolean value) {
        sentStudentProof = value;
    }

    public boolean getTempLicense() {
        return tempLicense;
    }

    public void setTempLicense(boolean value) {
        tempLicense = value;
    }

    public boolean getPermanantLicense() {
        return permanantLicense;
    }

    public void setPermanantLicense(boolean value) {
        permanantLicense = value;
    }

    public void setGradYear(ListElement value) {
        gradYear = value;
    }

    public ListElement getGradYear() {
        return gradYear;
    }

    /**
     * Although this is an instance method, it replaces the shared static list seen by all
     * instances.
     */
    public void setGradYears(ListElement[] elems) {
        gradYears = elems;
    }

    public ListElement[] getGradYears() {
        return gradYears;
    }

    /**
     * Removes every character that is not a letter, digit or underscore, so "AB-12 34" becomes
     * "AB1234". An empty serial number yields an empty string.
     */
    String getStrippedSerialNumber() {
        final String sn = serialNumber;
        final Pattern textPatt = Pattern.compile("[^\\w]");
        final Matcher textMatch = textPatt.matcher(sn);
        return textMatch.replaceAll("");
    }

    /**
     *
     * @return Email address with any display name and quoted content removed
     */
    String getStrippedEmail() {
        final String first;
        {
            final String any = "[^<]*";
            final String pattOpen = any + "<";
            final String group = "([^<>]*)";
            final String pattClose = ">.*";
            final Pattern removeEmailPreamble = Pattern.compile(pattOpen + group + pattClose);
            final Matcher m = removeEmailPreamble.matcher(email);
            first = m.replaceAll("$1");
        }

        final String second;
        {
            final String removeQuotedContent = "\".*\"";
            final Pattern removeQuotations = Pattern.compile(removeQuotedContent);
            final Matcher m = removeQuotations.matcher(first);
            second = m.replaceAll("");
        }

        // Trimming removes the leading space that the quote removal leaves behind in that example.
        final String third = second.trim();

        return third;
    }
}
