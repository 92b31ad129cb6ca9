/*
 * Builds a scrollable panel that lists check-box option groups above a shared explanation box and
 * a legend line, and reports which options the user selected. The constructor wraps each group in
 * a group widget, connects that widget's click listener to the one explanation widget, and stacks
 * everything vertically with GroupLayout. The explanation box starts out showing the first item of
 * the first group. getSelectedChecks gathers selections from every group widget in the order the
 * groups were given, and dispose passes disposal on to each of those widgets.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOption;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOptionGroup;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOptionGroupWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckForOptionItem;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.OptionExplanationWidget;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class UpgradeOptionWidget implements ComponentBuilder, Disposable {
    private final JComponent fPane;
    /**
     * Holds one widget per group, in the order the constructor received them; both
     * getSelectedChecks and dispose iterate it, so result order follows group order.
     */
    private final Collection<CheckBoxOptionGroupWidget> fOptionGroupWidgets = new ArrayList<CheckBoxOptionGroupWidget>();

    /**
     * Creates the GUI. 
     * @param optionGroups the option groups to display.
     */
    public UpgradeOptionWidget(Collection<CheckBoxOptionGroup> optionGroups) {
        fPane = new ScrollableJPanel();
        fPane.setName("upgrade.widget.options.checkBoxSelection");

        // A single explanation widget serves all groups, so a click in any group replaces whatever
        // another group last displayed.
        final OptionExplanationWidget optionExplanation = new OptionExplanationWidget(
                "upgrade.widget.options.checkBoxSelection.explanation");

        GroupLayout groupLayout =  new GroupLayout(fPane);
        fPane.setLayout(groupLayout);
        // The parallel group is used as the horizontal axis, putting every component in one
        // column; the sequential group is the vertical axis, stacking them top to bottom in the
        // order added.
        GroupLayout.ParallelGroup columnGroup = groupLayout.createParallelGroup();
        GroupLayout.SequentialGroup rowGroup = groupLayout.createSequentialGroup();

        //add options widget
        for (CheckBoxOptionGroup curOptionGroup : optionGroups) {
            final CheckBoxOptionGroupWidget curOptionGroupWidget = new CheckBoxOptionGroupWidget(curOptionGroup);
            registerListenerToCheckBoxOption(curOptionGroupWidget, optionExplanation);
            fOptionGroupWidgets.add(curOptionGroupWidget);

            JComponent component = curOptionGroupWidget.getComponent();
            // A minimum of 0 and a maximum of Short.MAX_VALUE let each group widget shrink or
            // stretch to the panel width.
            columnGroup.addComponent(component, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
            rowGroup.addComponent(component);
        }
        // This gap uses the look-and-feel's related spacing and may not grow beyond its preferred
        // size, so extra height does not open space above the explanation box.
        rowGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE);

        //add description box
        JScrollPane explanationScrollPane = new MJScrollPane(optionExplanation.getComponent());
        explanationScrollPane.setBorder(null);
        columnGroup.addComponent(explanationScrollPane);
        // The box is at least EXPLANATION_BOX_MIN_HEIGHT tall and never taller than its preferred
        // height.
        rowGroup.addComponent(explanationScrollPane,
                UpgradeWidgetUtils.EXPLANATION_BOX_MIN_HEIGHT, GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

        //add compile symbol legend
        String legendString = "* " + UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.compileSymbolLegend");
        final MJLabel compileSymbolLegend = new MJLabel(legendString);
        columnGroup.addComponent(compileSymbolLegend);
        // An UNRELATED gap sets the legend further from the explanation box than the related gap
        // above it.
        rowGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        rowGroup.addComponent(compileSymbolLegend);

        //set group layout groups
        groupLayout.setHorizontalGroup(columnGroup);
        groupLayout.setVerticalGroup(rowGroup);

        // Runs last, once the layout is complete, so the panel opens with an explanation already
        // showing rather than an empty box.
        displayFirstCheckDescription(optionGroups,optionExplanation);
    }

    /**
     * Precondition: optionGroups must contain at least one group, because iterator().next() throws
     * NoSuchElementException on an empty collection. Only the first child of the first group is
     * examined; if it is not a CheckForOptionItem, the explanation box keeps its initial content.
     */
    private static void displayFirstCheckDescription(Collection<CheckBoxOptionGroup> optionGroups,
                                                     OptionExplanationWidget optionExplanation) {
        final List<?> subgroupItems = optionGroups.iterator().next().getChildItems();
        if( !subgroupItems.isEmpty() &&
                subgroupItems.get(0) != null &&
                subgroupItems.get(0) instanceof CheckForOptionItem ) {
            optionExplanation.displayExplanationFor((CheckForOptionItem)subgroupItems.get(0));
        }
    }

    public JComponent getComponent() {
        return fPane;
    }

    public void dispose() {
        //dispose all option widgets
        for(Disposable curOption : fOptionGroupWidgets){
            curOption.dispose();
        }
    }

    /**
     * Builds a new list on each call by appending each group widget's selected options in turn;
     * the result is empty if nothing is selected.
     */
    public Collection<CheckBoxOption<?>> getSelectedChecks() {
        Collection<CheckBoxOption<?>> options = new ArrayList<CheckBoxOption<?>>();
        for(CheckBoxOptionGroupWidget curWidget : fOptionGroupWidgets){
            options.addAll(curWidget.getSelectedOptions());
        }
        return options;
    }

    /**
     * A click on a CheckForOptionItem shows its explanation, and a click on any other option
     * clears the box, so text left over from an earlier click never describes the wrong option.
     */
    private static void registerListenerToCheckBoxOption(CheckBoxOptionGroupWidget curOptionGroupWidget,
                                                  final OptionExplanationWidget optionExplanationWidget) {
        curOptionGroupWidget.addListener(new CheckBoxOptionGroupWidget.Listener() {
            public void checkBoxOptionClicked(CheckBoxOption<?> clickedCheckBoxOption) {
                //display the clicked box's explanation
                if(clickedCheckBoxOption instanceof CheckForOptionItem){
                    optionExplanationWidget.displayExplanationFor((CheckForOptionItem) clickedCheckBoxOption);
                } else {
                    optionExplanationWidget.clear();
                }
            }
        });
    }
}
