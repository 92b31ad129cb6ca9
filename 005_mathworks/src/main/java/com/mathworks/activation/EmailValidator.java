package com.mathworks.activation;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailValidator {
    private static final String PATTERN
        = /* starts with any character */"^."
            + /* 1 or more times, then at sign */"+@"
            + /* not . */"[^\\."
            + /* 1 or more times */"]+"
            + /* group begin */"("
            + /* a dot */"\\."
            + /* not . */"[^\\."
            + /* 1 or more times */"]+"
            + /* group 1 or more times */")+";

    // Utility class - no instances
    private EmailValidator() {
    }

    /**
     * Tests an email address that may or may not be in proper format.
     * - Quoted parts of the input are removed before testing.
     * - If no internet address can be created, this returns false.
     * - Otherwise the address part is tested against PATTERN.
     * - An error message is shown if the input is empty or invalid.
     * @param address An email address to validate.
     * @return Returns true if the address validates OK and false otherwise.
     */
    static boolean validate(String address) {
        // Temporarily remove anything that is in quotes so that a single quoted string with
        // an at sign (or any other special character) doesn't damage our results.
        Pattern pattern = Pattern.compile("\"[^\"]*\"");
        Matcher matcher = pattern.matcher(address);
        String begin = matcher.replaceAll("");

        InternetAddress iAddress = null;
        try {
            // A parse failure leaves iAddress null, so ok becomes false.
            iAddress = new InternetAddress(begin);
        } catch (AddressException e) {
        }

        boolean ok;

        if (iAddress == null) {
            ok = false;
        } else {
            // Check for the at sign and a dotted domain after it.
            String middleEnd = iAddress.getAddress();
            ok = Pattern.matches(PATTERN, middleEnd);
        }

        // This tests the text after quote removal, so an input made only of quoted parts gets the
        // empty-field message.
        if (begin.equalsIgnoreCase("")) {
            // no entry in email address field -- provide suitable message
            ResourceBundle res = StudentActivator.getResources();
            String message = res.getString("error.email2");
            String title = res.getString("ALinfo.error.title");
            ActivatorOptionPane.show(StudentActivator.theFrame, message,
                title, 0, -1);
        } else if (!ok) {
            // bad email address - complain
            ResourceBundle res = StudentActivator.getResources();
            String message = res.getString("error.email1");
            MessageFormat format = new MessageFormat(message);
            // The message shows the original input, including any quoted parts removed for
            // testing.
            message = format.format(new Object[] { address });
            String title = res.getString("ALinfo.error.title");
            ActivatorOptionPane.show(StudentActivator.theFrame, message,
                title, 0, -1);
        }

        // Every false result has already shown exactly one error dialog.
        return ok;
    }
}
