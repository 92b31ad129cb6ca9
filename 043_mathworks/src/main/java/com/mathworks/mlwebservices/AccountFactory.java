package com.mathworks.mlwebservices;

/**
 * Makes the account that holds a user's sign-in and entitlements.
 */
public interface AccountFactory {

    Account createAccount();
}
