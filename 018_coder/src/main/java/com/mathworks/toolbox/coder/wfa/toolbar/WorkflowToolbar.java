/*
 * Builds the workflow toolbar as one null-layout panel with the overview button pinned near the
 * left edge, a separator, and a replaceable run of step components laid out right to left from the
 * right edge. setStepComponents swaps that run by index, keeping a count of how many step
 * components sit ahead of the separator. Painting fills a left-to-right gradient, then draws a
 * small triangle under each selected toggle button other than the overview button. The border
 * clears its bottom line under each triangle. Toggle changes in step buttons trigger relayout and
 * repaint.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.wfa.core.DropDownButton;
import com.mathworks.toolbox.coder.wfa.core.Step;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

@Deprecated
public final class WorkflowToolbar {
  private final MJPanel fComponent;
  private final CoderApp fApp;
  private final OverviewButton fOverviewButton;
  private final ItemListener fToggleButtonListener;
  private final Set<JToggleButton> fViewButtons;
  private final WorkflowAdvisor fAdvisor;
  /**
   * A 1x1 image kept only as a source of Graphics2D for measuring step-name text in
   * getWidestStepNameWidth.
   */
  private final BufferedImage fBuffer;
  /**
   * Number of step components now at indices STEP_COMPONENT_INDEX onward; setStepComponents relies
   * on it to remove exactly those and leave the overview button and separator alone.
   */
  private int fStepComponentCount;

  public static final Color BACKGROUND_DARK = new Color(0, 35, 61);
  public static final Color BACKGROUND = new Color(61, 103, 141);
  public static final Color HOVER_BACKGROUND = new Color(0, 24, 141);

  private static final int SPACING = 6;

  /**
   * Index 0 is the overview button, so step components are inserted from index 1, which keeps them
   * ahead of the separator.
   */
  private static final int STEP_COMPONENT_INDEX = 1;

  public WorkflowToolbar(CoderApp app,
                         WorkflowAdvisor advisor) {

    fAdvisor = advisor;
    fApp = app;
    fBuffer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    fViewButtons = new HashSet<>();

    fComponent = new MJPanel() {
      // Any ToolbarButton, added through any add overload, is configured by ToolbarUtils before it
      // joins the panel.
      @Override protected void addImpl(Component comp, Object constraints, int index) {
        if (comp instanceof ToolbarButton) {
          ToolbarUtils.configure((ToolbarButton)comp);
        }

        super.addImpl(comp, constraints, index);
      }

      @Override public void requestFocus() {
        fOverviewButton.requestFocus();
      }

      @Override public void doLayout() {
        super.doLayout();

        // Layout starts SPACING px in from the right edge and walks leftward.
        int x = getWidth() - SPACING;

        // Reversing puts the last child first, so it lands at the right edge; for example, with
        // width 500 and children of widths 60 then 40, the 40-wide one goes at x=454 and the
        // 60-wide one at x=388.
        List<Component> reversed = Arrays.asList(getComponents());

        Collections.reverse(reversed);

        // Layout buttons from right to left
        for (Component component : reversed) {
          Dimension size = component.getPreferredSize();
          component.setBounds(x - size.width, (getHeight() / 2) - (size.height / 2), size.width, size.height);
          x -= size.width + SPACING;
        }

        // Layout start button
        Dimension size = fOverviewButton.getPreferredSize();
        // The loop also placed the overview button; these bounds replace that, fixing it at x=3
        // and vertically centred.
        fOverviewButton.setBounds(3, (getHeight() / 2) - (size.height / 2), size.width, size.height);
      }

      @Override public Dimension getPreferredSize() {
        Dimension size = new Dimension();

        // Start overview button and separator
        size.width += 12 + getWidestStepNameWidth(fAdvisor.getModel().getAllPossibleSteps());

        // Center components
        for (Component component : getComponents()) {
          Dimension pref = component.getPreferredSize();
          size.height = Math.max(pref.height, size.height);
          size.width += pref.width + SPACING;
        }

        size.width += SPACING;
        // Adds 8 px of vertical padding with a floor of 38; tallest child 24 gives 38, tallest 36
        // gives 44.
        size.height = Math.max(size.height + 8, 38);

        return size;
      }

      @Override public void paintComponent(Graphics g) {
        // Works on a copy so the antialiasing hint and paint do not leak to the caller; the copy
        // is disposed at the end.
        final Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color topColor = new Color(BACKGROUND_DARK.getRed(), BACKGROUND_DARK.getGreen(), BACKGROUND_DARK.getBlue());
        Color midColor2 = new Color(31, 90, 150);
        GradientPaint paint = new GradientPaint(0, 0, topColor, getWidth(), 0, midColor2);
        g2.setPaint(paint);
        g2.fillRect(0, 0, getWidth(), getHeight());

        for (Component component : getComponents()) {
          if (component == fOverviewButton) {
            continue;
          }

          // Only selected toggle buttons get an arrow.
          if (!(component instanceof JToggleButton) || !((JToggleButton)component).isSelected()) {
            continue;
          }

          int anchorX = getArrowAnchorX(component);

          g2.setColor(UIManager.getColor("control"));
          GeneralPath path = new GeneralPath();
          // Three segments form a triangle 12 px wide whose base sits on the panel's bottom edge
          // and whose apex is 2 px below the button, centred on getArrowAnchorX.
          path.append(new java.awt.geom.Line2D.Double(anchorX-6, getHeight(), anchorX, component.getY()+component.getHeight()+2), true);
          path.append(new java.awt.geom.Line2D.Double(anchorX, component.getY()+component.getHeight()+2, anchorX+6, getHeight()), true);
          path.append(new java.awt.geom.Line2D.Double(anchorX+6, getHeight(), anchorX-6, getHeight()), true);

          g2.fill(path);
        }

        g2.dispose();
      }
    };

    // With no layout manager, the doLayout override above sets every child's bounds.
    fComponent.setLayout(null);
    fComponent.setBackground(BACKGROUND);

    // Start button
    fOverviewButton = new OverviewButton(advisor);
    fComponent.add(fOverviewButton);

    // Separator
    fComponent.add(new Separator());

    // Draws a 1 px grey line along the bottom, then repaints the 12 px under each arrow in the
    // control colour so the triangle's base is not crossed by the line.
    fComponent.setBorder(new Border() {
      @Override public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
        g.setColor(new Color(150, 150, 150));
        g.drawLine(0, comp.getHeight() - 1, comp.getWidth(), comp.getHeight() - 1);

        for (Component component : fComponent.getComponents()) {
          if (component == fOverviewButton) {
            continue;
          }

          if (!(component instanceof JToggleButton) || !((JToggleButton)component).isSelected()) {
            continue;
          }

          int anchorX = getArrowAnchorX(component);

          g.setColor(UIManager.getColor("control"));
          g.drawLine(anchorX-6, comp.getHeight() - 1, anchorX+6, comp.getHeight() - 1);
        }
      }

      // The 1 px bottom inset matches the line drawn in paintBorder.
      @Override public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 1, 0);
      }

      @Override public boolean isBorderOpaque() {
        return true;
      }
    });

    // A selection change moves or removes an arrow, so the panel must be laid out and painted
    // again.
    fToggleButtonListener = new ItemListener() {
      @Override public void itemStateChanged(ItemEvent e) {
        fComponent.revalidate();
        fComponent.repaint();
      }
    };

    fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
      @Override public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName() == "generic-artifact") {
          fComponent.revalidate();
          fComponent.repaint();
        }
      }
    });
  }
  
  public OverviewButton getOverviewButton() {
    return fOverviewButton;
  }

  public void setStepComponents(List<? extends Component> components) {
    // Each removal shifts the next step component down into index 1, so removing index 1 once per
    // counted component clears them all. The listener is detached first so old buttons stop
    // triggering repaints.
    while (fStepComponentCount > 0) {
      if (fComponent.getComponent(STEP_COMPONENT_INDEX) instanceof JToggleButton) {
        ((JToggleButton)fComponent.getComponent(STEP_COMPONENT_INDEX)).removeItemListener(fToggleButtonListener);
      }
      
      fComponent.remove(STEP_COMPONENT_INDEX);
      --fStepComponentCount;
    }
    
    // The count is set before insertion so the next call removes exactly this list; a null list
    // fails here on size().
    fStepComponentCount = components.size();
    for (int i = 0; i < components.size(); ++i) {
      // Inserting at 1+i keeps the given order and places all of them before the separator.
      fComponent.add(components.get(i), (STEP_COMPONENT_INDEX + i));
      if (components.get(i) instanceof JToggleButton) {
        ((JToggleButton)components.get(i)).addItemListener(fToggleButtonListener);
      }
    }

    fComponent.revalidate();
    fComponent.repaint();
  }
  
  public void setHeadlineText(String text) {
    fOverviewButton.setText(text);
  }

  /**
   * Drop-down buttons anchor 9 px left of their right edge (x=100, width 80 gives 171); others
   * anchor at their centre (same bounds give 140).
   */
  private int getArrowAnchorX(Component component) {
    if (component instanceof DropDownButton) {
      return component.getX() + component.getWidth() - 9;
    } else {
      return component.getX() + (component.getWidth() / 2);
    }
  }

  /**
   * Returns the ceiling of the widest name, or 0 for an empty list.
   */
  private int getWidestStepNameWidth(List<Step> steps) {
    Graphics2D g2 = fBuffer.createGraphics();

    g2.setFont(fOverviewButton.getFont());
    double maxWidth = 0;
    for (Step step : steps) {
      maxWidth = Math.max(maxWidth, g2.getFontMetrics().getStringBounds(step.getName(fApp.getModel()), g2).getWidth());
    }
    g2.dispose();
    return (int)Math.ceil(maxWidth);
  }

  public void showOverview() {
    fOverviewButton.setSelected(true);
  }

  public void hideOverview() {
    fOverviewButton.setSelected(false);
  }

  public JComponent getComponent() {
    return fComponent;
  }

  private void registerViewButton(final JToggleButton button) {
    if (fViewButtons.add(button)) {
      button.addItemListener(new ItemListener() {
        @Override public void itemStateChanged(ItemEvent e) {
          if (button.isSelected()) {
            for (JToggleButton view : fViewButtons) {
              if (view == button) {
                continue;
              }
              view.setSelected(false);
            }
          }
        }
      });
    }
  }
}
