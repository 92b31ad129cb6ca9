/*
 * Builds and rebuilds a titled panel of rows, one row per Swing Action, with a "show all / show
 * less" link when the list is long. update clears the panel and lays out a title row, the action
 * rows and the optional expand link in one vertical GroupLayout column. createButton makes each
 * row: a label from the action's name and icon, plus a hidden hint label on the right. Mouse
 * listeners reveal that hint while the pointer is over the row, and a click on the hint runs the
 * action. Hidden rows are shared with the expand link, which toggles their visibility.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.widgets;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

@ThreadCheck(access = OnlyEDT.class)
public class InfoGroupWidget implements ComponentBuilder
{
  /**
   * The hint label shows the greyed arrow at rest and switches to this full arrow only while the
   * pointer is over the hint itself.
   */
  private static final Icon ARROW_ICON = IconEnumerationUtils.getIcon("forward_ts_16.png");
  private static final Icon DISABLED_ARROW_ICON = UIManager.getLookAndFeel().getDisabledIcon(
      null, InfoGroupWidget.ARROW_ICON);

  private static final Color ROW_HOVER = ProjectViewTree.HOVER_COLOR;
  private static final Color FIND_COLOR = new Color(0x66, 0x66, 0x66);
  private static final Color FIND_HOVER_COLOR = Color.BLACK;

  public static final int DEFAULT_NUM_VISIBLE = 6;

  /**
   * Rebuilt from scratch on every update, so no component survives from one update to the next.
   */
  private final JComponent fPanel = new MJPanel();
  /**
   * Zero width, and height of the arrow icon plus the top and bottom padding, so a row keeps its
   * height whether or not the hint label is showing.
   */
  private final Dimension fMinSize;

  public InfoGroupWidget(String name)
  {
    fPanel.setName(name);

    Insets borders = GraphDetailsWidget.PADDING.getBorderInsets(new JLabel());
    fMinSize = new Dimension(0, InfoGroupWidget.ARROW_ICON.getIconHeight() + borders.top
        + borders.bottom);
  }

  @Override
  public JComponent getComponent()
  {
    return fPanel;
  }

  /**
   * With no actions the panel is emptied and hidden, and titleAction is ignored.
   */
  public void update(Action titleAction, Collection<Action> actions)
  {
    fPanel.removeAll();

    final boolean hidden = actions.isEmpty();
    fPanel.setVisible(!hidden);
    if (hidden) {
      return;
    }

    final GroupLayout layout = new GroupLayout(fPanel);
    fPanel.setLayout(layout);
    final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
    final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

    // A null hover colour gives the title an opaque unshaded panel with no hover highlight.
    JComponent title = createButton(titleAction, null);
    title.setName("info.title");
    horizontalGroup.addComponent(title, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
    verticalGroup.addComponent(title);

    // Collapsing starts only above six actions; count rises for each row, and rows from the sixth
    // on are hidden. With 8 actions, rows 6 to 8 are hidden and 5 stay visible; with exactly 6,
    // all show and no link is added.
    final boolean collapse = actions.size() > DEFAULT_NUM_VISIBLE;
    final Collection<JComponent> collapsed = new LinkedList<>();
    int count = 0;

    for (Action action : actions) {
      final JComponent button = createButton(action, ROW_HOVER);

      if (collapse && ++count >= DEFAULT_NUM_VISIBLE) {
        button.setVisible(false);
        collapsed.add(button);
      }

      horizontalGroup.addComponent(button, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
      verticalGroup.addComponent(button);
    }

    // The expand link is added only when some rows were hidden, and it sits below them.
    if (!collapsed.isEmpty()) {
      final JComponent button = createExpandButton(collapsed);
      horizontalGroup.addComponent(button);
      verticalGroup.addComponent(button);
    }

    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);
  }

  /**
   * hover decides the row style: with a colour the panel stays transparent until the pointer
   * enters; with null it is always opaque and never recoloured.
   */
  private JComponent createButton(final Action action, final Color hover)
  {
    final boolean hasHover = hover != null;
    final JComponent label =
        new JLabel((String) action.getValue(Action.NAME), (Icon) action
            .getValue(Action.SMALL_ICON), SwingConstants.LEFT);
    label.setBorder(GraphDetailsWidget.PADDING);
    label.setOpaque(false);
    label.setName("info.actionText");

    // Text comes from the action's SHORT_DESCRIPTION and is drawn to the left of the arrow.
    final JLabel findUsages =
        new ExplicitColorLabel((String) action.getValue(Action.SHORT_DESCRIPTION),
            DISABLED_ARROW_ICON, SwingConstants.LEFT);
    findUsages.setHorizontalTextPosition(SwingConstants.LEFT);
    findUsages.setVisible(false);
    findUsages.setBorder(GraphDetailsWidget.RIGHT_PADDING);
    findUsages.setOpaque(false);
    findUsages.setForeground(FIND_COLOR);
    findUsages.setName("info.findUsages");

    final JComponent button =
        hasHover ? new MJPanel(new BorderLayout()) : new ProjectUnshadedPanel(new BorderLayout());
    button.add(label, BorderLayout.CENTER);

    // A disabled action gets no hint label, so there is nothing to click and the action can't be
    // run from its row.
    if (action.isEnabled()) {
      button.add(findUsages, BorderLayout.EAST);
    }

    button.setOpaque(!hasHover);
    button.setName((String) action.getValue(Action.ACTION_COMMAND_KEY));
    // Keeps the row from shrinking below the icon height computed in the constructor.
    button.setMinimumSize(fMinSize);

    // Row-level hover: highlight (if any) and reveal the hint; leaving restores transparency and
    // hides it.
    button.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseEntered(MouseEvent e)
      {
        if (hasHover) {
          button.setBackground(hover);
          button.setOpaque(true);
        }

        findUsages.setVisible(true);
        button.repaint();
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        button.setOpaque(!hasHover);
        findUsages.setVisible(false);
        button.repaint();
      }
    });

    // The hint has its own listeners because entering a child takes the pointer events from the
    // row panel; it repeats the highlight and also darkens the text and uses the full arrow.
    findUsages.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseEntered(MouseEvent e)
      {
        if (hasHover) {
          button.setBackground(hover);
          button.setOpaque(true);
        }

        findUsages.setForeground(FIND_HOVER_COLOR);
        findUsages.setIcon(ARROW_ICON);
        findUsages.setVisible(true);
        button.repaint();
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        button.setOpaque(!hasHover);
        findUsages.setVisible(false);
        findUsages.setIcon(DISABLED_ARROW_ICON);
        findUsages.setForeground(FIND_COLOR);
        button.repaint();
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
        // The action receives a null event, so an action that reads its ActionEvent must cope with
        // null.
        action.actionPerformed(null);
      }
    });

    return button;
  }

  private static JComponent createExpandButton(final Collection<JComponent> collapsed)
  {
    // A mutable flag that the anonymous listener can flip; it starts collapsed.
    final AtomicBoolean isExpanded = new AtomicBoolean(false);

    final JEditorPane button =
        new JEditorPane("text/html", createLink(DependencyResources.getString("impact.show.all")));
    button.setBorder(GraphDetailsWidget.PADDING);
    button.setOpaque(false);
    button.setEditable(false);
    // Makes the HTML pane draw with the component's own font and colour rather than the HTML
    // defaults.
    button.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    button.setName("info.expand");

    button.addHyperlinkListener(new HyperlinkListener()
    {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent event)
      {
        // Only activation (a click) toggles; hover enter and exit events are ignored. The link
        // target is never read.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          final boolean expanded = !isExpanded.get();
          isExpanded.set(expanded);

          button.setText(expanded ?
              createLink(DependencyResources.getString("impact.show.less")) :
              createLink(DependencyResources.getString("impact.show.all")));

          for (JComponent component : collapsed) {
            component.setVisible(expanded);
          }
        }
      }
    });

    return button;
  }

  private static String createLink(String text)
  {
    return String.format("<html><a href=\"\">%s</a></html>", text);
  }

  /**
   * Adds no behaviour; it differs from a plain MJLabel only by implementing
   * ExplicitColorAndFontProvider, whose effect lies outside this class.
   */
  private static class ExplicitColorLabel extends MJLabel implements ExplicitColorAndFontProvider
  {
    ExplicitColorLabel(String message, Icon icon, int orientation)
    {
      super(message, icon, orientation);
    }
  }
}
