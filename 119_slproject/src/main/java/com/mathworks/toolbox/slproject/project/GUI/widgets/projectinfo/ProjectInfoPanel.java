/*
 * Assembles the project information form: labelled rows for name, description and root directory,
 * all sharing one ProjectInfoManager. The edit objects of the name and description panels are
 * gathered into one AggregateApplyable. A single apply therefore writes both values, and any
 * failures are combined into one AggregateProjectException. The two panels are also kept in
 * fDisposables so that dispose removes their manager listeners. The directory view is read-only in
 * both modes and is not in fDisposables.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.slproject.Exceptions.AggregateProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ProjectInfoPanel implements ComponentBuilder, Disposable
{
    private final JPanel fPanel;
    protected final DescriptionPanel fDesciptionPanel;
    private final NamePanel fNamePanel;
    protected final DirectoryView fDirectoryView;
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
    /**
     * Wraps the collected per-field failures into one exception carrying the
     * "project.info.apply.failure" resource key.
     */
    private final AggregateApplyable fApplyable = new AggregateApplyable()
    {
        @Override
        protected ProjectException constructException(Collection<ProjectException> exceptions)
        {
            return new AggregateProjectException("project.info.apply.failure", exceptions);
        }
    };

    protected ProjectInfoPanel(ProjectManagementSet projectControl, boolean allowUserEdits)
    {
        final ProjectManager projectManager = projectControl.getProjectManager();
        // Each panel creates its own manager, subscribed to project events, and shares it among
        // the three rows.
        final ProjectInfoManager projectInfoManager = new ProjectInfoManager(projectManager);

        // Each newInstance call queues a background load, so the panel is built at once with empty
        // fields that are filled in later.
        fDirectoryView = DirectoryView.newInstance(projectInfoManager);

        fNamePanel = NamePanel.newInstance(projectInfoManager, allowUserEdits);
        fApplyable.add(fNamePanel.getUserEdits());
        fDisposables.add(fNamePanel);

        fDesciptionPanel = DescriptionPanel.newInstance(projectInfoManager, allowUserEdits);
        fApplyable.add(fDesciptionPanel.getUserEdits());
        fDisposables.add(fDesciptionPanel);

        fPanel = buildInfoPanel();
    }

    /**
     * The combined name and description edits; applying it stores both values.
     */
    public Applyable<ProjectException> getUserChanges()
    {
        return fApplyable;
    }

    /**
     * The public constructor always allows user edits.
     */
    public ProjectInfoPanel(ProjectManagementSet c)
    {
        this(c, true);
    }

    public void dispose()
    {
        // Only the name and description panels are disposed, each removing its listener from the
        // shared manager.
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    private JPanel buildInfoPanel()
    {
        final JLabel nameLabel = makeLabel("extension.ProjectInfo.label.name");
        final JLabel descriptionLabel = makeLabel("extension.ProjectInfo.label.description");
        final JLabel rootDirectoryLabel = makeLabel("extension.ProjectInfo.label.rootDirectory");
        
        final JPanel panel = new ScrollableJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        panel.setName("projectInfo");

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // The description row's minimum and preferred height are twice the label's height, which
        // leaves room for about two lines; for example, a 16-pixel label gives 32 pixels. The
        // row's maximum is unbounded, so it takes any extra vertical space.
        final int descriptionHeight = 2 * descriptionLabel.getPreferredSize().height;
        // Each row is a label followed by its field. The row holding only a flexible gap up to
        // Integer.MAX_VALUE lets the column stretch to the container width, and it adds nothing
        // vertically.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addComponent(nameLabel)
                .addComponent(fNamePanel.getComponent())
            )
            .addGroup(layout.createSequentialGroup()
                .addComponent(descriptionLabel)
                .addComponent(fDesciptionPanel.getComponent())
            )
            .addGroup(layout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            )
            .addGroup(layout.createSequentialGroup()
                .addComponent(rootDirectoryLabel)
                .addComponent(fDirectoryView)
            )
        );

        // The name and directory rows are fixed at their preferred heights and centred on their
        // labels. The description row is top-aligned with its label and is the only row that
        // grows.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(nameLabel)
                .addComponent(fNamePanel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(descriptionLabel)
                .addComponent(fDesciptionPanel.getComponent(), descriptionHeight, descriptionHeight, Integer.MAX_VALUE)
            )
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(rootDirectoryLabel)
                .addComponent(fDirectoryView, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            )
        );

        // linkSize gives the three labels the same width and height, so all the field columns
        // start at the same x position.
        layout.linkSize(new Component[] {nameLabel, descriptionLabel, rootDirectoryLabel});
        return panel;
    }

    /**
     * Creates a label whose text is looked up from the project resources by the given key.
     */
    public static JLabel makeLabel(String resourceString)
    {
        return new MJLabel(SlProjectResources.getString(resourceString));
    }
}
