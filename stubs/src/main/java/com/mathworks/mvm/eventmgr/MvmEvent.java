/*
 * Stand-in for the host engine's event type (com.mathworks.mvm.eventmgr.MvmEvent): what the engine's event
 * manager hands its listeners.
 */
package com.mathworks.mvm.eventmgr;

public class MvmEvent {
}
