/*
 * Stand-in for the host engine's prompt event (com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent):
 * the engine is back at its prompt, waiting for input. The executor stand-in fires it after each
 * evaluation it is handed.
 */
package com.mathworks.mvm.eventmgr.prompt;

import com.mathworks.mvm.eventmgr.MvmEvent;

public class IqmInputRequestEvent extends MvmEvent {
}
