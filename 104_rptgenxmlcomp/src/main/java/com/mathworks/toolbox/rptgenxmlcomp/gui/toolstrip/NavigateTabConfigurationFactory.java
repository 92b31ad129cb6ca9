/*
 * Extends an existing tab configuration with navigation controls. The new tab keeps the wrapped
 * tab's name, and its layout merges the wrapped layout with one read from an XML resource. Its
 * tool sets are the wrapped ones followed by one navigation tool set, which binds next and
 * previous buttons to the supplied actions and a linked-scrolling toggle to a shared setting
 * object. The layout and the tool sets are only built when the toolstrip calls the factories, and
 * each call reads its XML resource again.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.toolstrip;

import com.mathworks.comparisons.gui.scrolling.LinkScrollBarsSetting;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class NavigateTabConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration fTabConfiguration;
    private final Action fNextAction;
    private final Action fPreviousAction;
    private final LinkScrollBarsSetting fLinkScrollBarsSetting;

    public NavigateTabConfigurationFactory(ToolstripTabConfiguration tabConfiguration, Action nextAction, Action previousAction, LinkScrollBarsSetting linkScrollBarsSetting) {
        fTabConfiguration = tabConfiguration;
        fNextAction = nextAction;
        fPreviousAction = previousAction;
        fLinkScrollBarsSetting = linkScrollBarsSetting;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(fTabConfiguration.getTabName(), getTSTabConfigurationFactory(), getToolSetFactories());
    }

    private TSTabConfigurationFactory getTSTabConfigurationFactory() {
        return new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                // The wrapped tab's layout is passed first and the navigation layout second, and
                // the utility combines the two.
                return ComparisonToolstripUtils.mergeTSTabConfigurations(fTabConfiguration.createTSTabConfiguration(),
                        ComparisonToolstripUtils.readTabConfiguration(NavigateTabConfigurationFactory.class, "SLX3NavigationTools.xml"));
            }
        };
    }

    private List<ToolSetFactory> getToolSetFactories() {
        List<ToolSetFactory> allToolSetFactories = new ArrayList<>();
        // The wrapped tab's tool sets are copied first, so the navigation tool set added below is
        // always last in the list.
        allToolSetFactories.addAll(fTabConfiguration.getToolSetFactories());
        allToolSetFactories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                // This resource path includes a "resources/" folder and is resolved against this
                // class, while the layout file above is named without that folder.
                TSToolSet tsToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(NavigateTabConfigurationFactory.class, "resources/SLX3NavigationToolset.xml"));

                tsToolSet.configureAndAdd("next", new ChildAction(fNextAction));
                tsToolSet.configureAndAdd("previous", new ChildAction(fPreviousAction));
                // A new toggle action is made each time the tool set is built, so its selected
                // state is taken from the setting as it stands at that moment.
                tsToolSet.configureAndAdd("linked_scrolling", new ChildAction(new LinkScrollBarsAction(fLinkScrollBarsSetting)));

                return tsToolSet;
            }
        });
        return allToolSetFactories;
    }

    /**
     * Toggle that changes the link-scroll-bars setting it shares with whoever created this
     * factory.
     */
    private static class LinkScrollBarsAction extends MJAbstractAction {
        private final LinkScrollBarsSetting fLinkScrollBarsSetting;

        private LinkScrollBarsAction(LinkScrollBarsSetting linkScrollBarsSetting) {
            fLinkScrollBarsSetting = linkScrollBarsSetting;
            // The selected state is copied from the setting only here, when the action is
            // constructed.
            setSelected(fLinkScrollBarsSetting.getLinkScrollBars());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Flips the stored value, so a true setting becomes false and a false one becomes
            // true.
            fLinkScrollBarsSetting.setLinkScrollBars(!fLinkScrollBarsSetting.getLinkScrollBars());
        }
    }
}
