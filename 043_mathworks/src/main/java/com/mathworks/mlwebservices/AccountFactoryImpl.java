package com.mathworks.mlwebservices;

/**
 * Default sole implementation of <code>AccountFactory</code>
 */
public class AccountFactoryImpl implements AccountFactory {
    /**
     * Letters or digits in five groups of five, separated by literal dashes. Without its dashes
     * the mask is 25 characters long, and validateActivationKey compares against that length.
     */
    private static final String MASK = "AAAAA-AAAAA-AAAAA-AAAAA-AAAAA";

    /**
     * Returns the activation key mask used to format and parse a String into the correct format.
     *
     * @return the MaskFormatter mask for activation key strings
     */
    public static String getActivationKeyMask() {
       return MASK;
    }

    /***
     * @return a new Account
     */
    public Account createAccount() {
        return new AccountImpl();
    }

    /**
     * Validates that the given Activation Key is the correct length
     *
     * @param anActivationKey the candidate Activation Key String to validate
     * @return true if the anActivationKey parameter is the correct length
     */
    public static boolean validateActivationKey(final String anActivationKey) {
        boolean isValid = false;

        if (anActivationKey != null) {
            // Spaces and dashes are removed from both sides, so only the count of key characters
            // matters. For example, "ABCDE-12345-ABCDE-12345-ABCDE" and the same text without
            // dashes both count 25. Content is not checked.
            final String normalizedMask = MASK.replaceAll(" ","").replaceAll("-", "");
            final String normalizedEntry = anActivationKey.replaceAll(" ","").replaceAll("-", "");

            isValid = normalizedEntry.length() == normalizedMask.length();
        }
        return isValid;
    }
}
