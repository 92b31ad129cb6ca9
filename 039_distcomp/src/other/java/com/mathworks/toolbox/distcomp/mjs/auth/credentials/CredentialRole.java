/*
 * Keys that label each kind of credential in a per-user credentials map.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

public enum CredentialRole {
    WEB_LICENSE_INFO, 
    PASSWORD, 
    AUTH_TOKEN,
    LOGIN_TOKEN
}
