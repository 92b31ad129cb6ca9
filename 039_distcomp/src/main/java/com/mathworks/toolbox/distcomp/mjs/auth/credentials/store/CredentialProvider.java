/*
 * Empty marker type that both the remote and local provider interfaces extend.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

public interface CredentialProvider { }
