/*
 * Names the kinds of credential, from passwords and tokens to environment variables, and has no
 * behaviour of its own.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

public enum CredentialRole
{
    WEB_LICENSE_INFO,
    PASSWORD,
    AUTH_TOKEN,
    MULTI_AUTH_TOKEN,
    LOGIN_TOKEN,
    ENVIRONMENT_VARIABLES,
    WORKER_AUTH_TOKEN,
    JAVA_WORKER_AUTH_TOKEN,
}
