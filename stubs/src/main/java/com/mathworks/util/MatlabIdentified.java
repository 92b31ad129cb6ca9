package com.mathworks.util;

/*
 * Stand-in for the host's com.mathworks.util.MatlabIdentified (in no part): something reported
 * under an engine message ID. Called members only.
 */
public interface MatlabIdentified {

    String getMessageID();
}
