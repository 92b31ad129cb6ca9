/*
 * Checked exception with no message or cause, declared by CredentialStorage lookups.
 */
package com.mathworks.toolbox.distcomp.storage;

public class CredentialsNotFoundException extends Exception {}
