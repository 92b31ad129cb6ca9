/*
 * Names the wizard's buttons, labels and license selection panel as ComponentName constants.
 */
package com.mathworks.vrd.resources;

import com.mathworks.wizard.ui.ComponentName;

public enum VRDComponentName implements ComponentName {
	PRINT_BUTTON, 
	LICENSE_SELECTION_PANEL, 
	LABEL, 
	LABEL2, 
	DEACTIVATE_NOW_BUTTON, 
	CLOSE_BUTTON, 
	ADVANCED_BUTTON, 
	VRD_OK_BUTTON, 
	COMPLETE_LABEL;
}
