package com.mathworks.mlservices;

import javax.swing.event.ChangeListener;

/*
 * Stand-in for the host's service interface com.mathworks.mlservices.MLExecutionListener (not in
 * any part): hears MLExecutionEvents through stateChanged.
 */
public interface MLExecutionListener extends ChangeListener {
}
