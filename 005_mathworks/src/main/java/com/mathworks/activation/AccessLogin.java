package com.mathworks.activation;

/**
 * The access login of the student's account: whether the service knows one for the e-mail
 * address, and the password typed for it. The password is only kept in memory.
 */
final class AccessLogin {

    private static AccessLogin theInstance;

    private boolean exists;
    private String password = "";

    private AccessLogin() {
    }

    static AccessLogin getInstance() {
        if (theInstance == null) {
            theInstance = new AccessLogin();
        }
        return theInstance;
    }

    boolean exists() {
        return exists;
    }

    void setExists(boolean value) {
        exists = value;
    }

    String getPassword() {
        return password;
    }

    void setPassword(String value) {
        password = value;
    }
}
