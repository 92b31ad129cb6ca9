/*
 * Shows details of the vertices picked in a dependency graph viewer: a bold title, optional path
 * and type rows, and, for a single vertex, its problems with a help link. update reads the current
 * selection, has updateLabels fill the label texts, then rebuilds the GroupLayout, adding a path
 * or type row only when its text is non-empty. So updateLabels must run before the layout is
 * built. The full path is kept in a field and shortened to the label's width again each time the
 * label is resized.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.SystemServices;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.TimeStampData;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.util.GraphFilterContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Collection;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

@ThreadCheck(access = OnlyEDT.class)
public class VertexDetailsWidget implements ComponentBuilder
{
  private final JComponent fPanel = new MJPanel();

  private final JLabel fTitle = new MJLabel();
  private final JLabel fPathLabel = new MJLabel(DependencyResources.getString("info.path"));
  private final JLabel fPath = new MJLabel();
  private final JLabel fTypeLabel = new MJLabel(DependencyResources.getString("info.type"));
  private final JLabel fType = new MJLabel();

  private final ProjectManager fProjectManager;
  private final DependencyManager fDependencyManager;
  private final ProblemManager fProblemManager;
  private final GraphFilterContainer fFilterContainer;
  /**
   * Source of the current selection and, when a filter is active, of the graph whose vertices are
   * counted.
   */
  private final ComponentVisualizationViewer<DependencyVertex, ?, ?> fViewer;

  /**
   * The full, untruncated path; fPath shows a shortened copy, so keeping the original lets each
   * resize truncate afresh instead of shortening an already shortened text. Null means no path
   * row.
   */
  private volatile String fPathString = null;

  public VertexDetailsWidget(DependencyViewSet viewSet,
      ComponentVisualizationViewer<DependencyVertex, ?, ?> viewer)
  {
    fProjectManager = viewSet.getProjectManagementSet().getProjectManager();
    fDependencyManager = viewSet.getDependencyManager();
    fProblemManager = viewSet.getProblemManager();
    fFilterContainer = viewSet.getGraphFilterContainer();
    fViewer = viewer;

    fTitle.setBorder(GraphDetailsWidget.PADDING);
    fTitle.setName("titleLabel");

    fPathLabel.setBorder(GraphDetailsWidget.PADDING);
    fPathLabel.setName("pathHeaderLabel");

    fPath.setBorder(GraphDetailsWidget.RIGHT_PADDING);
    fPath.setName("pathLabel");

    // Re-truncates on each resize, since the first truncation may run before the label has its
    // real width.
    fPath.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        updatePath();
      }
    });

    fTypeLabel.setBorder(GraphDetailsWidget.PADDING);

    fType.setBorder(GraphDetailsWidget.RIGHT_PADDING);
    fType.setName("typeLabel");
  }

  /**
   * Call after the selection changes; the panel is emptied and rebuilt every time.
   */
  public void update()
  {
    final Collection<DependencyVertex> vertices = fViewer.getPickedVertexState().getPicked();
    updateLabels(vertices);

    fPanel.removeAll();

    final GroupLayout layout = new GroupLayout(fPanel);
    fPanel.setLayout(layout);
    final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
    final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

    // Always include title.
    horizontalGroup.addComponent(fTitle, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
    verticalGroup.addComponent(fTitle);

    // Two columns side by side: header labels on the left, values on the right, each row centred
    // vertically.
    final GroupLayout.ParallelGroup labels = layout.createParallelGroup();
    final GroupLayout.ParallelGroup data = layout.createParallelGroup();
    addInfo(fPathLabel, fPath, layout, labels, data, verticalGroup);
    addInfo(fTypeLabel, fType, layout, labels, data, verticalGroup);
    horizontalGroup.addGroup(layout.createSequentialGroup().addGroup(labels).addGroup(data));

    // Problems are listed only when exactly one vertex is picked.
    if (vertices.size() == 1) {
      addProblems(vertices.iterator().next(), horizontalGroup, verticalGroup);
    }

    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);
  }

  @Override
  public JComponent getComponent()
  {
    return fPanel;
  }

  private void updateLabels(Collection<DependencyVertex> vertices)
  {
    String pathLabel = DependencyResources.getString("info.path");
    String pathString = null;
    String typeLabel = DependencyResources.getString("info.type");
    String typeString = null;
    final String labelString, toolTipString;

    // Nothing picked: without a filter the title is the project name, the path row becomes the
    // project root and the type row becomes the analysis time stamp; with a filter the title
    // reports how many vertices the shown graph has, and path and type stay null so their rows are
    // left out.
    if (vertices.isEmpty()) {
      if (fFilterContainer.getFilter() == null) {
        labelString = fProjectManager.getName();
        pathString = fProjectManager.getProjectRoot().getAbsolutePath();
        pathLabel = DependencyResources.getString("info.root");
        typeString = getTimeStamp(fDependencyManager);
        typeLabel = DependencyResources.getString("info.analyzed");
      } else {
        labelString =
            DependencyResources.getString("export.files.view", Integer.valueOf(
                fViewer.getGraphLayout().getGraph().getVertexCount()));
      }

      toolTipString = labelString;
    } else if (vertices.size() == 1) {
      final DependencyVertex vertex = vertices.iterator().next();
      labelString = vertex.getName();

      toolTipString =
          DependencyPathUtils.removeProjectRoot(fProjectManager.getProjectRoot(), vertex.getPath());

      pathString =
          DependencyPathUtils.removeProjectRoot(fProjectManager.getProjectRoot(), vertex
              .getParentPath());
      typeString = vertex.getDescription();
    } else {
      labelString = DependencyResources.getString("export.files.selected", Integer.valueOf(vertices
              .size()));

      toolTipString = labelString;
    }

    fTitle.setText(String.format("<html><b>%s</b></html>", labelString));
    fTitle.setToolTipText(toolTipString);

    fPathLabel.setText(pathLabel);
    // Stored before updatePath runs, because updatePath reads this field rather than the local
    // variable.
    fPathString = pathString;
    fPath.setToolTipText(pathString);
    updatePath();

    fTypeLabel.setText(typeLabel);
    fType.setText(typeString);
    fType.setToolTipText(typeString);
  }

  /**
   * Adds the label and value as a row only when the value has non-empty text, so null or blank
   * values remove the whole row.
   */
  private void addInfo(final JComponent label, final JLabel value, final GroupLayout layout,
      final GroupLayout.ParallelGroup labelGroup, final GroupLayout.ParallelGroup dataGroup,
      final GroupLayout.SequentialGroup verticalGroup)
  {
    final String text = value.getText();

    if (text != null && !text.isEmpty()) {
      labelGroup.addComponent(label);
      dataGroup.addComponent(value, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);

      verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(
          label).addComponent(value));
    }
  }

  private void addProblems(DependencyVertex vertex, GroupLayout.ParallelGroup horizontalGroup,
      GroupLayout.SequentialGroup verticalGroup)
  {
    // A related-size gap separates the problem list from the path and type rows even when the
    // vertex has no problems.
    verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

    final Collection<ProblemDescription> problems = fProblemManager.getProblems(vertex);
    for (ProblemDescription problem : problems) {
      final JComponent problemLabel = createProblemLabel(problem);

      horizontalGroup.addComponent(problemLabel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
      verticalGroup.addComponent(problemLabel);
    }

    // The documentation link follows the problem list only when at least one problem exists.
    if (!problems.isEmpty()) {
      final HTMLMessagePane helpLabel = new HTMLMessagePane(false);
      helpLabel.setText(String
          .format(
              "<html><a href=\"matlab:helpview(fullfile(docroot,'simulink','helptargets.map'),'dependency_problem_files')\">%s</a></html>",
              DependencyResources.getString("info.documentation")));
      helpLabel.setBorder(GraphDetailsWidget.PADDING);

      horizontalGroup.addComponent(helpLabel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
      verticalGroup.addComponent(helpLabel);
    }
  }

  private void updatePath()
  {
    // The tooltip keeps the full path; only the displayed text is shortened.
    fPath.setText(fPathString == null ? null : truncate(fPathString, fPath));
  }

  /**
   * Returns path unchanged when it fits. Otherwise it keeps the first two segments, then cuts out
   * one later segment at a time after an ellipsis, and as a last resort keeps only the first
   * segment and the file name. With "/" as separator and too little room,
   * "proj/src/util/deep/more/file.m" becomes "proj/src/.../deep/more/file.m", then
   * ".../more/file.m", then ".../file.m", and finally "proj/.../file.m".
   */
  private static String truncate(String path, JComponent component)
  {
    final FontMetrics metrics = component.getFontMetrics(component.getFont());
    final Insets insets = component.getInsets();
    // At zero width, before the first layout, any non-empty path counts as too wide.
    final int availableSpace = component.getWidth() - insets.left - insets.right;

    // Check for truncation only if something is already cut off.
    if (metrics.stringWidth(path) > availableSpace) {
      final int startIndex = path.indexOf(File.separator) + 1;
      final int endIndex = path.indexOf(File.separator, startIndex) + 1;

      // A path with fewer than two separators can't be shortened this way and is returned whole,
      // even if it overflows.
      if (endIndex <= 0) {
        return path;
      }

      String truncated = path.substring(0, endIndex) + "...";
      int sepIndex = -1;

      // Width is tested first, so once the text fits sepIndex keeps its last positive value and
      // the fallback below is skipped. The separator is looked up in the current path, just past
      // the ellipsis, so each pass drops one more segment.
      while (metrics.stringWidth(path) > availableSpace
          && (sepIndex = path.indexOf(File.separator, truncated.length() + 1)) > 0) {
        path = truncated + path.substring(sepIndex);
      }

      // If it still needs more truncation, give up and truncate in the middle.
      if (sepIndex < 0) {
        final int finalSepIndex = path.lastIndexOf(File.separator);
        path = path.substring(0, startIndex) + "..." + path.substring(finalSepIndex);
      }
    }

    return path;
  }

  private static String getTimeStamp(GraphContainer container)
  {
    final Date timeStamp = TimeStampData.read(container);

    // A missing time stamp gives null, which drops the type row from the layout.
    return timeStamp == null ? null : SystemServices.formatDateTime(timeStamp);
  }

  /**
   * Icon and description side by side, the gap matching a label's icon-to-text spacing; the panel
   * is named after the problem's ID.
   */
  private static JComponent createProblemLabel(ProblemDescription problem)
  {
    final JComponent panel = new MJPanel(new BorderLayout());

    final JLabel icon = new MJLabel(DependencyIcons.getIcon("icon.problemFiles"));
    final HTMLMessagePane description = new HTMLMessagePane(false);
    description.setText(problem.getDescription());
    description.setToolTipText(problem.getDescription());

    final GroupLayout layout = new GroupLayout(panel);
    panel.setLayout(layout);
    layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(icon).addGap(
        icon.getIconTextGap()).addComponent(description));
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(
        icon).addComponent(description));

    panel.setBorder(GraphDetailsWidget.PADDING);
    panel.setName(problem.getID());

    return panel;
  }
}
