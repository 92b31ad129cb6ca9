package com.mathworks.toolbox.distcomp.auth.credentials;

/**
 * Type of credential
 */
public enum CredentialRole {

	/**
	 * Each role is a key in the per-role map held by EncryptedUserCredentials.
	 */
	WEB_LICENSE_INFO,
	PASSWORD,
	AUTH_TOKEN;

}
