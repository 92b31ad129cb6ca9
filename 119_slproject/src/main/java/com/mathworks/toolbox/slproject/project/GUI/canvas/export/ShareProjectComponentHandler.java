/*
 * Collects sharing-form components so they can be enabled, disabled and disposed together, and
 * lays them out in one column under a description label. constructPanel stacks the description and
 * then each component in the order appended, with a wider gap after the description. The static
 * helpers read the project description and name off the EDT and return an empty string instead of
 * null.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.HTMLLabel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * The class is limited to the EDT, but the two static getters override this with NotEDT.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ShareProjectComponentHandler
{
    /**
     * A 500-pixel width scaled for the display resolution.
     */
    private static final int PREFERRED_DESCRIPTION_WIDTH = ResolutionUtils.scaleSize(500);

    /**
     * The order of appendComponent calls is the vertical order in the panel; disposeAll does not
     * clear this list.
     */
    private final List<Component> fComponents = new ArrayList<Component>();

    public void appendComponent(Component component)
    {
        fComponents.add(component);
    }

    public void disposeAll()
    {
        for (Component component : fComponents)
        {
            component.dispose();
        }
    }

    public void setAllEnabled(boolean enabled)
    {
        for (Component component : fComponents)
        {
            component.setEnabled(enabled);
        }
    }

    /**
     * Only components appended before this call are placed in the returned panel.
     */
    public JComponent constructPanel(String description)
    {
        JComponent content = createDescription(description);
		JPanel form = new MJPanel();
        GroupLayout layout = new GroupLayout(form);
        form.setLayout(layout);

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // The parallel horizontal group puts every component in the same column, and the
        // sequential vertical group stacks them.
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup().addComponent(content);
        // The UNRELATED gap sets the description apart from the components below it.
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup().addComponent(content).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

        for (Component component : fComponents)
        {
            horizontal.addComponent(component.getComponent());
            vertical.addComponent(component.getComponent());
        }

        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);

        return form;
    }

    public interface Component extends DisposableComponent
    {
        public void setEnabled(boolean enabled);
    }

    private static JComponent createDescription(String description)
    {
        HTMLLabel label = new HTMLLabel(description);
        JComponent content = label.getComponent();
        // The width is fixed at the scaled preferred width, and the height comes from the label's
        // minimum height.
        Dimension preferred = new Dimension(PREFERRED_DESCRIPTION_WIDTH, content.getMinimumSize().height);
        content.setPreferredSize(preferred);
        return content;
    }

    @ThreadCheck(access = NotEDT.class)
    public static String getProjectDescription(ProjectManagementSet controlSet)
    {
        String description;
        try
        {
            ProjectInfoManager infoManager = new ProjectInfoManager(controlSet.getProjectManager());
            description = infoManager.getProjectDescription();
            // A null description or a ProjectException both give an empty string; the exception is
            // logged rather than rethrown.
            if (description == null)
            {
                description = "";
            }
        }
        catch (ProjectException e)
        {
            ProjectExceptionHandler.logException(e);
            description = "";
        }
        return description;
    }

    @ThreadCheck(access = NotEDT.class)
    public static String getProjectName(ProjectManagementSet controlSet)
    {
        String projectName = null;
        ProjectManager projectManagement = controlSet.getProjectManager();
        // A null manager or a null name gives an empty string.
        if (projectManagement != null)
        {
            projectName = projectManagement.getName();
        }
        return projectName != null ? projectName : "";
    }
}
