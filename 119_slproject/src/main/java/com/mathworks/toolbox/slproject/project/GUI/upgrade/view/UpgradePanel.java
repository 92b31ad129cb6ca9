/*
 * Drives one upgrade dialog through its stages by stacking four widgets (info, progress, manual
 * actions and report) in one layout and showing only one at a time through selectWidget. A
 * listener on the UpgradeManager moves the view. When analysis or upgrade starts it shows
 * progress, and when analysis ends it shows the report. When the upgrade ends it runs the chosen
 * final actions, then shows either the manual actions still to do or the report. Actions
 * registered by name with the DialogManager let other code switch to the report or the
 * manual-actions view. The panel is confined to the event dispatch thread, so stage events from
 * the manager reach it through invokeLater.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeInfoWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeManualActionsWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeProgressWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeReportWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.ManualFinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.util.AbstractUpgradeManagerListener;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

@ThreadCheck(access = OnlyEDT.class)
public class UpgradePanel implements ComponentBuilder, Disposable{
    
    private final JComponent fPanel;
    
    private final UpgradeManager fUpgradeManager;
    
    private final ProjectManagementSet fProjectSet;
    
    private final UpgradeInfoWidget fInfoWidget;
    
    private final UpgradeProgressWidget fProgressWidget;
    
    private final UpgradeReportWidget fReportWidget;
    
    private final UpgradeManualActionsWidget fManualActionWidget;
    
    /**
     * Every widget is added here so that selectWidget can hide all but one; a widget left out of
     * this list would never be hidden.
     */
    private final Collection<UpgradeWidget> fWidgets = new ArrayList<UpgradeWidget>();
    
    /**
     * Registered with the manager only at the end of the constructor, and removed in dispose.
     */
    private final PanelListener fListener;
    
    private final DialogManager fDialogManager;
    
    /**
     * The only constructor for {@link UpgradePanel}.
     * 
     * @param manager An {@link UpgradeManager} whose state is going to be visualized by
     *                this panel.
     */
    public UpgradePanel(final UpgradeManager manager, ProjectManagementSet projectSet, final DialogManager dialogManager) {
        fUpgradeManager = manager;
        fProjectSet = projectSet;
        fDialogManager = dialogManager;
        fPanel = new MJPanel();
        
        //Lets create all the sub components of this UI Builder.
        fInfoWidget = new UpgradeInfoWidget(manager, projectSet, new Runnable() {
            
            @Override
            public void run() {
                fDialogManager.close();
            }
        }, getSwitchToReportAction());
        
        fWidgets.add(fInfoWidget);
        
        fProgressWidget = new UpgradeProgressWidget(manager);
        fProgressWidget.addListener(new UpgradeProgressWidget.Listener() {
            
            @Override
            public void processCancelled() {
                // fReportWidget is assigned further down; this callback, like the switch-to-report
                // action, reads the field only when it fires, after construction.
                fReportWidget.setCancellingStatus(true);
            }
        });
        
        fWidgets.add(fProgressWidget);
        
        fManualActionWidget = new UpgradeManualActionsWidget(
                new Runnable() {
                    @Override
                    public void run() {
                        showReport(false);
                        // The report is shown first, then making the dialog visible is queued to
                        // run after the current event.
                        SwingUtilities.invokeLater(dialogManager.getMakeVisibleAction());
                    }
                });
        fWidgets.add(fManualActionWidget);
        // Registered under these names with the DialogManager so the actions can be invoked by
        // name.
        registerSwitchToReportAction("upgrade.switchToReport");
        registerShowManualActionsDialogAction("upgrade.showManualActionWidget");
        
        fReportWidget = new UpgradeReportWidget(manager, projectSet, fDialogManager);
        fReportWidget.addListener(new UpgradeReportWidget.Listener() {
            
            @Override
            public void reportIsPopulated() {
                // Once the report has content, the dialog height is refitted to it.
                fDialogManager.updateHeightAndRecenter();
            }
        });
        
        fWidgets.add(fReportWidget);
        
        fListener = new PanelListener(manager);
        
        //Lets lay down all the sub components
        final GroupLayout layout = new GroupLayout(fPanel);
        
        fPanel.setLayout(layout);
        
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        
        // All four widget components share one column and are stacked top to bottom. GroupLayout
        // by default leaves hidden components out, so only the selected widget takes space.
        layout.setHorizontalGroup(layout.createParallelGroup()
             .addComponent(fInfoWidget.getComponent())
             .addComponent(fProgressWidget.getComponent())
             .addComponent(fManualActionWidget.getComponent())
             .addComponent(fReportWidget.getComponent())
      );
        
        layout.setVerticalGroup(layout.createSequentialGroup()
              .addComponent(fInfoWidget.getComponent())
              .addComponent(fProgressWidget.getComponent())
              .addComponent(fManualActionWidget.getComponent())
              .addComponent(fReportWidget.getComponent())
      );  
        
        //Lets show the info widget
        selectWidget(fInfoWidget);
        
        //Mark ourselves as ready
        fUpgradeManager.addListener(fListener);
    }
    
    @Override
    public JComponent getComponent() {
        return fPanel;
    }
    
    @Override
    public void dispose() {
        // Cancels any running manager work before unhooking the listener, after which the view no
        // longer follows the manager.
        fUpgradeManager.cancel();
        fUpgradeManager.removeListener(fListener);
        fProgressWidget.dispose();
    }
    
    private void selectWidget(final UpgradeWidget selectedWidget) {
        // The transform maps the selected widget to null and every other widget to its component;
        // those components are the ones hidden.
        for (JComponent widgetComponent : ListTransformer.transform(fWidgets, new SafeTransformer<UpgradeWidget, JComponent>() {
            
            @Override
            public JComponent transform(final UpgradeWidget input) {
                return input.equals(selectedWidget) ? null : input.getComponent();
            }
        })) {
            widgetComponent.setVisible(false);
            }
            
            // Visibility is set before updateHeightAndRecenter so the new height is measured with
            // only the selected widget showing; the widget then adjusts the dialog through
            // customizeDialog.
            selectedWidget.getComponent().setVisible(true);
            fDialogManager.updateHeightAndRecenter();
            selectedWidget.customizeDialog(fDialogManager);
    }
    
    private void registerSwitchToReportAction(String actionName){
        fDialogManager.registerCustomAction(actionName, getSwitchToReportAction());
    }

    @ThreadCheck(access = OnlyEDT.class)
    private Runnable getSwitchToReportAction() {
        return new Runnable() {
            
            @Override
            public void run() {
                // Marks the report as interrupted, then shows it refreshed with true, as after a
                // finished analysis.
                fReportWidget.setInterruptedStatus(true);
                showReport(true);
            }
        };
    }
    
    private void registerShowManualActionsDialogAction(String actionName){
        fDialogManager.registerCustomAction(actionName, new Runnable() {
            
            @Override
            public void run() {
                selectWidget(fManualActionWidget);
            }
        });
    }
    
    private class PanelListener extends AbstractUpgradeManagerListener {
        
        /**
         * The same manager this listener is registered with; it is used here for the enabled-check
         * count.
         */
        private final UpgradeManager fManager ;
        
        private PanelListener(final UpgradeManager manager){
            fManager = manager;
        }
        
        public void checksSelectionChanged() {
            // Unlike the stage events below, this updates the info widget directly rather than
            // through invokeLater.
            refreshValuesInInfoWidget(fManager.getEnabledChecks().size());
        }
        
        public void analysisStarted() {
            // Posted to the event dispatch thread, where selectWidget must run.
            SwingUtilities.invokeLater(new Runnable() {
                
                public void run() {
                    selectWidget(fProgressWidget);
                }
            });
        }
        
        public void upgradeStarted() {
            SwingUtilities.invokeLater(new Runnable() {
                
                public void run() {
                    selectWidget(fProgressWidget);
                }
            });
        }
        
        public void analysisFinished() {
            SwingUtilities.invokeLater(new Runnable() {
                
                public void run() {
                    // A finished analysis refreshes the report with true, while a finished upgrade
                    // with no manual actions uses false.
                    showReport(true);
                }
            });
        }
        
        public void upgradeFinished() {
            // Final actions run on the thread delivering this event, before anything is posted to
            // the event dispatch thread; only the resulting list of manual actions is handed over.
            final List selectedActions = fUpgradeManager.getFinalActions();
            fProgressWidget.setRunningFinalActions();
            final List<ManualFinalAction> manualActionList = UpgradeWidgetUtils.runFinalActions(selectedActions, fProjectSet);
            
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {                   
                    // An empty list goes straight to the report; otherwise the manual-actions
                    // widget is shown, and its own callback shows the report afterwards.
                    if (manualActionList.isEmpty()) {
                        showReport(false);
                    }   else {
                        showManualActions(manualActionList);
                    }
                }

            });
        }
        
    }
    
    private void showReport(boolean isClean) {
        fReportWidget.refresh(isClean);
        selectWidget(fReportWidget);
    }
    
    private void showManualActions(List <ManualFinalAction> manualActionList) {
        fManualActionWidget.refreshManualActions(fProjectSet, manualActionList);
        selectWidget(fManualActionWidget);
    }
    
    private void refreshValuesInInfoWidget(final Integer numberOfChecksSelected) {
        // The count comes from getEnabledChecks: for example, 0 shows zero checks with upgrade
        // disabled, and 4 shows four checks with upgrade enabled.
        fInfoWidget.updateNumberChecks(numberOfChecksSelected);
        
        //This means that upgrade is only enabled if there are checks available.
        fInfoWidget.enableUpgrade(numberOfChecksSelected != 0);
    }
}
