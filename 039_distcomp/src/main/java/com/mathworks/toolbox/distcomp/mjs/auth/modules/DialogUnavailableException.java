/*
 * Signals that a user's authorisation could not go ahead because no dialog was available to prompt
 * them. It keeps the underlying cause, and it returns one message ID, built once in the
 * constructor, for both the plain and the localized message.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Thrown when the user cannot be prompted through a dialog.
 */
public final class DialogUnavailableException extends AuthorisationFailedException {
	
	private final BaseMsgID fBaseMsgID;
	
	public DialogUnavailableException(final UserIdentity userIdentity, Throwable throwable) {
		super(userIdentity, throwable);
		fBaseMsgID = new mjs.DialogUnavailable();
	}

	@Override
	protected BaseMsgID getFilledMessage() {
		return fBaseMsgID;
	}

	@Override
	protected BaseMsgID getFilledLocalizedMessage() {
		return fBaseMsgID;
	}
}
