/*
 * Names a group of check box options and lists the options it contains.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options;

import java.util.List;

public interface CheckBoxOptionGroup {

    List<CheckBoxOption<?>> getChildItems();

    String getName();
}
