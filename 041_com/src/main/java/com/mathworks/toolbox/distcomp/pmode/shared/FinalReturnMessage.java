package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * The last reply that one destination sends to a message: once it arrives, that destination has
 * answered.
 */
public interface FinalReturnMessage extends ReturnMessage {
}
