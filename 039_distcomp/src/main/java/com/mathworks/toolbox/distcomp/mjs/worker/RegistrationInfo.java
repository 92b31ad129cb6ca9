package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.RegistrationAuthority;

import java.io.Serializable;

/**
 * Holds both the registration status of a worker and the exception that occurred if there
 * was an error.
 */
public final class RegistrationInfo implements Serializable {
	
	/** Whether this worker has registered with a JobManager. */
	private final boolean fRegistered;
	
	/** The registration exception or null if the registration succeeded. */
	private final RegistrationAuthority.RegistrationFailedException fException;
	
	/**
	 * Constructs the registration data.
	 * @param registered true if registration succeeded else false.
	 * @param exception registration failure or null if it succeeded.
	 */
	public RegistrationInfo(final boolean registered, final RegistrationAuthority.RegistrationFailedException exception) {
		fRegistered = registered;
		fException = exception;
	}

	/**
	 * @return true if the worker is registered else false if not.
	 */
	public boolean isRegistered() {
		return fRegistered;
	}

	/**
	 * @return the registration exception or null if there was no registration failure.
	 */
	public RegistrationAuthority.RegistrationFailedException getException() {
		return fException;
	}

	/**
	 * @return the registration status, followed by the failure message if there is one.
	 */
	@Override
	public String toString() {
		// Gives "true" or "false", followed by " (message)" when an exception is present, for
		// example "false (reason)".
		String string = String.valueOf(fRegistered);
		if (null != fException) {
			string += " (" + fException.getMessage() + ")";
		}
		return string;
	}

	/**
	 * @param obj an Object with which to compare us.
	 * @return true when obj is an instance of RegistrationInfo and a has the same data as us.
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean same = false;
		if (null != obj && obj instanceof RegistrationInfo) {
			final RegistrationInfo otherRegInfo = (RegistrationInfo) obj;
			// Two instances match only if the flags match and the exceptions are both null or
			// equal by the exception's own equals.
			same = (this.isRegistered() == otherRegInfo.isRegistered()) &&
					(this.getException() == null ? otherRegInfo.getException() == null : this.getException().equals(otherRegInfo.getException()))
					;
		}
		return same;
	}

	/**
	 * @return a hash code for us.
	 */
	@Override
	public int hashCode() {
		// 0x1f when registered and 0 otherwise, XORed with the exception's hash, or 0 if there is
		// none. Equal objects hash alike as long as the exception's hashCode agrees with its
		// equals.
		return (this.isRegistered() ? 0x1f : 0x00) ^ (null != this.getException() ? this.getException().hashCode() : 0x00);
	}
	
}
