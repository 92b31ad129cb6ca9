/*
 * Stand-in for the host comparison tool's filter tool set (com.mathworks.comparisons.report.toolstrip.FilterToolSetFactory):
 * one drop-down tool that lists the filters of the current filter state, each one ticked when it
 * is on; ticking one turns it on or off and sets the state again, so its listeners refilter. The
 * tool is enabled while the report's actions are.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.comparisons.filter.ComparisonFilterState;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.filter.MutableFilterState;
import com.mathworks.comparisons.gui.util.SetableUIChangeNotifier;
import com.mathworks.comparisons.util.SetableChangeNotifier;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class FilterToolSetFactory implements ToolSetFactory {
    private final SetableChangeNotifier<ComparisonFilterState> fFilterNotifier;
    private final SetableUIChangeNotifier<Boolean> fEnabledNotifier;

    public FilterToolSetFactory(SetableChangeNotifier<ComparisonFilterState> filterNotifier,
                                SetableUIChangeNotifier<Boolean> enabledNotifier) {
        fFilterNotifier = filterNotifier;
        fEnabledNotifier = enabledNotifier;
    }

    @Override
    public TSToolSet createToolSet() {
        final TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(ComparisonTabConfigurationFactory.class,
                "resources/FilterComparisonToolset.xml"));
        final MJAbstractAction action = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createMenu().show((Component) e.getSource(), 0, ((Component) e.getSource()).getHeight());
            }
        };
        action.setEnabled(Boolean.TRUE.equals(fEnabledNotifier.get()));
        fEnabledNotifier.addListener(() -> action.setEnabled(Boolean.TRUE.equals(fEnabledNotifier.get())));
        toolSet.configureAndAdd("filter", action);
        return toolSet;
    }

    /** The menu of the filters that the current state shows. */
    private JPopupMenu createMenu() {
        final ComparisonFilterState state = fFilterNotifier.get();
        JPopupMenu menu = new JPopupMenu();
        for (final FilterDefinition filter : state.getFilters()) {
            if (!state.isVisible(filter)) {
                continue;
            }
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(filter.getName(), state.isEnabled(filter));
            item.setEnabled(state instanceof MutableFilterState);
            item.addActionListener(e -> {
                ((MutableFilterState) state).setEnabled(filter, item.isSelected());
                fFilterNotifier.set(state);
            });
            menu.add(item);
        }
        return menu;
    }
}
