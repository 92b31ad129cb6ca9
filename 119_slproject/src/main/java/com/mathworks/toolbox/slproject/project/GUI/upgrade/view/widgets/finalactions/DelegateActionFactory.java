/*
 * Combines several FinalActionFactory instances into one, asking them in list order and using the
 * first that accepts a given action type. By default the list comes from OsgiCheckRunnerProvider.
 * create groups the actions by type and builds one component per type with the matching factory.
 * It then stacks each component inside a SameTypeFinalActionPanel headed by that type's title.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiCheckRunnerProvider;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class DelegateActionFactory implements FinalActionFactory {

    private final List<FinalActionFactory> fFactories = new ArrayList<FinalActionFactory>();

    public DelegateActionFactory() {
        this(getDefaultFactories());
    }

    public DelegateActionFactory(Collection<FinalActionFactory> actions) {
        // Copies the elements, so later changes to the passed collection do not affect this
        // factory. Their order sets lookup priority.
        fFactories.addAll(actions);
    }

    @Override
    public String getTitle(Class<?> actionType) {
        for (FinalActionFactory factory : fFactories) {
            if (factory.canCreate(actionType)) {
                return factory.getTitle(actionType);
            }
        }

        // Returned when no factory supports actionType.
        return "";
    }

    @Override
    public boolean canCreate(Class<?> actionType) {
        for (FinalActionFactory factory : fFactories) {
            if (factory.canCreate(actionType)) {
                return true;
            }
        }

        return false;
    }

    /* Builds a UI that groups the final actions by type, with one panel per type */
    @Override
    public <T extends FinalAction<?>> JComponent create(Collection<T> actions, ProjectManagementSet frProjectMgSet) {
        Map<Class<?>, List<FinalAction<?>>> groupedActions = UpgradeWidgetUtils.groupFinalActionsByType(actions);
        Map<Class<?>, JComponent> components = new HashMap<Class<?>, JComponent>();

        // A type that no factory can create gets no entry in components, so its actions do not
        // appear in the result.
        for (Class<?> type : groupedActions.keySet()) {
            for (FinalActionFactory factory : fFactories) {
                if (factory.canCreate(type)) {
                    JComponent actionComponent = factory.create(groupedActions.get(type), frProjectMgSet);
                    components.put(type, actionComponent);
                    break;
                }
            }
        }

        return combineByType(components);
    }

    private JComponent combineByType(Map<Class<?>, JComponent> actionComponents) {

        final JPanel pane = new MJPanel();
        final GroupLayout layout = new GroupLayout(pane);
        pane.setLayout(layout);
        layout.getAutoCreateGaps();
        pane.setBorder(null);

        final GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        final GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();

        // HashMap iteration order decides the top-to-bottom order of the type panels, so that
        // order is not fixed.
        for (Class<?> type : actionComponents.keySet()) {
            JComponent component = actionComponents.get(type);
            String title = getTitle(type);

            JComponent commonActionPanel = new SameTypeFinalActionPanel(component, title).getComponent();

            horizontal.addComponent(commonActionPanel);
            // An unrelated-size gap follows every panel, including the last.
            vertical.addComponent(commonActionPanel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        }

        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);

        return pane;
    }

    private static Collection<FinalActionFactory> getDefaultFactories() {
        return OsgiCheckRunnerProvider.getInstance().provideFactory();
    }

}
