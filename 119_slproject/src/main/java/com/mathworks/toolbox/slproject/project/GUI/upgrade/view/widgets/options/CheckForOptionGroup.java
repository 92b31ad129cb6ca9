/*
 * Exposes every check known to an UpgradeManager as a named group of check box options. Each
 * check's enabled state is read once, when the group is built.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options;

import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of all the supported Check for enablement and disablement
 */
public class CheckForOptionGroup implements CheckBoxOptionGroup {
    private final String fName;
    private volatile List<CheckBoxOption<?>> fChildren;

    public CheckForOptionGroup(final UpgradeManager upgradeManager) {
        fChildren = new ArrayList<CheckBoxOption<?>>();
        fName = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.checkFor");
        // Replaces the empty list with one item per check, in the order getChecks returns them.
        fChildren = getOptionItems(upgradeManager);
    }

    private static List<CheckBoxOption<?>> getOptionItems(UpgradeManager upgradeManager) {

        List<CheckBoxOption<?>> optionList = new ArrayList<CheckBoxOption<?>>();
        for (Check check : upgradeManager.getChecks()) {
            optionList.add(new CheckForOptionItem(check, upgradeManager.isCheckEnabled(check)));
        }
        return optionList;
    }

    @Override
    public List<CheckBoxOption<?>> getChildItems() {
        // A copy of the list, so callers can't change the group's membership; they still share the
        // same item objects, so setValue on an item changes the group's state.
        return new ArrayList<CheckBoxOption<?>>(fChildren);
    }

    @Override
    public String getName() {
        return fName;
    }
}
