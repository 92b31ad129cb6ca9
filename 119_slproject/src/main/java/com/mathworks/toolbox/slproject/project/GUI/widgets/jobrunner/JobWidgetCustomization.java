/*
 * Lets callers supply a title, icons, descriptions and actions for a job runner's parent job,
 * items and results.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner;

import javax.swing.Action;
import javax.swing.Icon;

public interface JobWidgetCustomization<T, I, R> {
	String getTitle(T taskName);
	Icon getTitleIcon(T taskName);
	String getDescription(I item);
	Icon getResultIcon(R result);
	Icon getItemIcon(I item);
	Action getAction(I item, R result);
	Action getCloseAction();
}
