/*
 * Builds the Swing overview page of a step-based workflow: an objective selector on top when more
 * than one generic artifact is supported, a grid of step summary views in the center, and a bottom
 * filler sized like the selector. The grid is rebuilt whenever the StepModel reports changed
 * steps, and its enabled states are refreshed when a step's completion changes. A step's summary
 * stays enabled only up to and including the first incomplete step. Choosing an item in the combo
 * box writes that generic artifact back to the app model. Activation puts the open button into the
 * toolbar; both displaySheet overloads throw UnsupportedOperationException, while updateSheetSize
 * and closeSheet do nothing.
 */
package com.mathworks.toolbox.coder.wfa;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepModelAdapter;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;
import com.mathworks.toolbox.coder.wfa.toolbar.OpenButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarContext;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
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
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class OverviewPanel implements StepView {
    @NotNull
    private final CoderApp fApp;
    @NotNull
    private final StepModel fModel;
    @NotNull
    private final MJPanel fComponent;
    @NotNull
    private final StepList fStepList;
    @NotNull
    private final MJComboBox fArtifactBox;
    @NotNull
    private final StepViewFactory fViewFactory;
    @NotNull
    private final OpenButton fOpenButton;

    /**
     * Light grey that the step arrows and the selector's underline fade toward in their gradients.
     */
    private static final Color LINE_COLOR = new Color(190, 190, 190);

    public OverviewPanel(@NotNull final CoderApp app, @NotNull StepModel model, @NotNull StepViewFactory viewFactory) {
        fApp = app;
        fModel = model;
        fViewFactory = viewFactory;
        fComponent = new MJPanel(new BorderLayout(0, 10)) ;

        fArtifactBox = new MJComboBox();
        fArtifactBox.setFont(CoderApp.getFont().deriveFont(16.0f));
        fArtifactBox.setConstrainPopupWidth(false);
        fArtifactBox.setName("wfa.objective");

        // The box is filled and its selection set before the item listener is added below, so this
        // initial selection does not write back to the model.
        for(GenericArtifact artifact : fApp.getModel().getSupportedGenericArtifacts()) {
            fArtifactBox.addItem(artifact);
        }

        fArtifactBox.setSelectedItem(app.getModel().getGenericArtifact());

        // The selector is always built, because it becomes the combo box's parent and sizes the
        // filler, but it is only added when there is a choice to make.
        final GenericArtifactSelector artifactSelector = new GenericArtifactSelector();
        if(fApp.getModel().getSupportedGenericArtifacts().size()>1)
            fComponent.add(artifactSelector, BorderLayout.NORTH);

        fStepList = new StepList();
        fComponent.add(fStepList, BorderLayout.CENTER);

        // Mirrors the selector's preferred size, so the space below the step list matches the
        // selector's height, even when the selector itself is not shown.
        MJPanel artifactSelectorFiller = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                return artifactSelector.getPreferredSize();
            }
        };

        fComponent.add(artifactSelectorFiller, BorderLayout.SOUTH);

        model.addStepModelListener(new StepModelAdapter() {
            @Override
            public void stepsChanged() {
                fStepList.rebuild();
            }

            @Override
            public void stepCompletionChanged(@NotNull Step step, boolean isCompleted) {
                fStepList.updateState();
            }
        });

        fArtifactBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Item events fire for both the deselected and the selected item; keeping only the
                // one whose item is now selected sets the model once per change.
                if (fArtifactBox.getSelectedItem() == itemEvent.getItem()) {
                    fApp.getModel().setGenericArtifact((GenericArtifact) fArtifactBox.getSelectedItem());
                }
            }
        });
        fOpenButton = new OpenButton(app);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public void activate(@NotNull ToolbarContext context, boolean restoring) {
        // Replaces the toolbar's step components with the open button alone; the restoring flag is
        // not used.
        context.setStepComponents(Arrays.asList(fOpenButton));
    }

    @Override
    public void deactivate() { }

    @Override
    public void dispose() { }

    @Override
    public boolean shouldStretch() {
        return false;
    }

    @Override
    public boolean needsNarrowNavigationBars() { return false; }

    @Override
    public void displaySheet(@NotNull Component sheet, int enabledStepCount, boolean modal, boolean resizable, @NotNull Runnable stopProgressCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void displaySheet(@NotNull Component sheet, @NotNull Component buttonComponent, boolean modal, boolean resizable, @NotNull Runnable stopProgressCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateSheetSize(@NotNull Component sheet) {}

    @Override
    public void closeSheet(@NotNull Component sheet) {}

    /**
     * Places summary views in a FormLayout grid of at most five per row and paints an arrow to the
     * right of each view except the last.
     */
    private class StepList extends MJPanel {
        StepList() {
            rebuild();
        }

        @Override
        public void paintComponent(@NotNull Graphics g) {
            super.paintComponent(g);

            // Painting goes through a copy of the Graphics so the hint and paint changes do not
            // leak; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setColor(new Color(0, 0, 0, 0));
            g2.fillRect(0, 0, getWidth(), getHeight());

            final Component[] components = getComponents();

            // Stopping one short of the end leaves the final step without an arrow; the fifth view
            // in a row still gets one, drawn into the gap to its right.
            for(int i =0; i <components.length-1; i++){
                final Component c = components[i];

                // A cyclic gradient running from the control colour 10px above the view's top to
                // LINE_COLOR at its vertical middle.
                g2.setPaint(new GradientPaint(c.getX(), c.getY() - 10, UIManager.getColor("control"),
                        c.getX(), c.getY() + c.getHeight()/2, LINE_COLOR, true));

                // Both outlines share the left edge, top and bottom, and the second has its
                // right-hand vertices one pixel further left, so the difference is a one-pixel
                // band along the two slanted edges, drawn as a chevron rather than a solid arrow.
                final Area a = new Area(createArrowPath(c, 0));
                a.subtract(new Area(createArrowPath(c, 1)));
                g2.fill(a);
            }
            g2.dispose();
        }

        private void rebuild() {
            removeAll();
            List<Step> steps = fModel.getSteps();

            StringBuilder colSpec = new StringBuilder();
            // After a 3dlu margin, each step adds a content column and a 25px gap column, although
            // placement below only uses columns 2 to 10.
            colSpec.append("3dlu");
            for (Step step : steps) {
                colSpec.append(", fill:d, 25px");
            }

            StringBuilder rowSpec = new StringBuilder();
            rowSpec.append("3dlu");
            // Ceiling division by five: 7 steps give 1 + 1 = 2 rows, 10 steps give 2 + 0 = 2.
            int rowCount = steps.size() / 5 + (steps.size() % 5 == 0 ? 0 : 1);
            for (int row = 0; row < rowCount; ++row) {
                rowSpec.append(", fill:d, 25px");
            }

            setLayout(new FormLayout(colSpec.toString(), rowSpec.toString()));

            CellConstraints cc = new CellConstraints();
            // FormLayout indices start at 1 and index 1 is the margin, so content sits in even
            // cells; step i lands at column 2 + 2*(i%5), row 2 + 2*(i/5), e.g. i = 5 goes to
            // column 2, row 4.
            int row = 2, col = 2;
            for (int i = 0; i < steps.size(); ++i) {
                Step step = steps.get(i);
                add(fViewFactory.getSummaryView(step, fModel).getComponent(), cc.xy(col, row));

                col += 2;
                if (col > 10) {
                    col = 2;
                    row += 2;
                }
            }

            // Enabled states are set before revalidating so the new views appear in the right
            // state.
            updateState();

            revalidate();
            repaint();

            // Deferred until the current event is done, so the outer panel and its parent lay out
            // again around the list's new size.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fComponent.revalidate();
                    fComponent.repaint();

                    Component parent = fComponent.getParent();
                    if(parent != null) {
                        parent.revalidate();
                        parent.repaint();
                    }
                }
            });
        }

        /**
         * The flag turns false only after an incomplete step has been visited, so that step
         * remains enabled and all later ones are disabled; completion [done, not done, done] gives
         * enabled, enabled, disabled.
         */
        private void updateState() {
            boolean enable = true;
            for (Step step : fModel.getSteps()) {
                fViewFactory.getSummaryView(step, fModel).setEnabled(enable);

                if (!fModel.isCompleted(step)) {
                    enable =  false;
                }
            }
        }
    }

    /**
     * Uses a null layout and positions the label and combo box itself in doLayout, centred as one
     * pair.
     */
    private class GenericArtifactSelector extends MJPanel {
        @NotNull
        private final MJLabel fLabel;
        GenericArtifactSelector() {
            setLayout(null);

            fLabel = new MJLabel(CoderResources.getString("wfa.objective"));
            fLabel.setFont(CoderApp.getFont().deriveFont(16.0f));
            add(fLabel);
            add(fArtifactBox);

            setBorder(new Border() {
                @Override
                public void paintBorder(@NotNull Component c, @NotNull Graphics g, int x, int y, int width, int height) {
                    // The underline sits two pixels above the component's bottom edge.
                    final int ly = c.getHeight() - 1 - 1;

                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setColor(UIManager.getColor("control"));
                    // Covers the band from the line downward with the control colour, then draws
                    // the line with a cyclic gradient that is control-coloured at x = 0 and
                    // LINE_COLOR at half width, so it fades out toward both ends.
                    g2.fillRect(x, ly, width, height);

                    g2.setPaint(new GradientPaint(0, 0, UIManager.getColor("control"), width / 2, 0, LINE_COLOR, true));

                    g2.draw(new Line2D.Double(x, ly, x + width, ly));
                    g2.dispose();
                }

                @Override
                public Insets getBorderInsets(Component c) {
                   // The 22px bottom inset reserves room for the underline and is added to the
                   // height in getPreferredSize.
                   return new Insets(0, 0, 22, 0);
                }

                @Override
                public boolean isBorderOpaque() {
                    return true;
                }
            });

            // A deferred revalidate and repaint so layout runs again once the panel has been added
            // to its parent.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    revalidate();
                    repaint();
                }
            });
        }

        @Override
        public void doLayout() {
            super.doLayout();

            // Centres label, 6px pad and combo box across the width, each centred vertically over
            // the full height including the 22px inset; with width 400, label 80 and combo 120,
            // the total is 206, so the label starts at 97 and the combo box at 97 + 80 + 6 = 183.
            final Dimension labelPrefSize = fLabel.getPreferredSize();
            final Dimension comboPrefSize = fArtifactBox.getPreferredSize();
            final int pad = 6;

            final int totalWidth = labelPrefSize.width + pad + comboPrefSize.width;

            fLabel.setBounds(getWidth()/2 - totalWidth/2, getHeight()/2 - labelPrefSize.height/2,
                    labelPrefSize.width, labelPrefSize.height);

            fArtifactBox.setBounds(fLabel.getX()+fLabel.getWidth()+pad, getHeight()/2 - comboPrefSize.height/2,
                     comboPrefSize.width, comboPrefSize.height);
        }

        @Override
        public Dimension getPreferredSize() {
            // Width uses the same 6px pad as doLayout; height is the taller of label and combo box
            // plus the border's bottom inset.
            Dimension labelPrefSize = fLabel.getPreferredSize();
            Dimension comboPrefSize = fArtifactBox.getPreferredSize();

            final int pad = 6;

            return new Dimension(labelPrefSize.width+pad+comboPrefSize.width,
                                Math.max(labelPrefSize.height, comboPrefSize.height)+this.getBorder().getBorderInsets(this).bottom);
        }
    }

    @Override
    public void showHelp() {
        // The fixed-point help topic is used only when the current artifact is FIXED_POINT, and
        // the coder topic for every other artifact.
        String helpID = "help_button_fixed_point_converter_app";
        if (fApp.getModel().getGenericArtifact() != GenericArtifact.FIXED_POINT) {
            helpID = "help_button_coder_app";
        }
        MLHelpServices.cshDisplayTopic(fComponent, CoderApp.getHelpMapPath(fApp), helpID);
    }

    /**
     * Equals the 25px gap columns that rebuild places between summary views.
     */
    private static final int STEP_SPACING = 25;


    @NotNull
    private static GeneralPath createArrowPath(@NotNull Component component, int offsetX) {
        final GeneralPath path = new GeneralPath();

        path.append(new Line2D.Double(
                component.getX() + component.getWidth() + 4, component.getY(),
                component.getX() + component.getWidth() + STEP_SPACING - 18 - offsetX, component.getY()), true);

        path.append(new Line2D.Double(
                component.getX() + component.getWidth() + STEP_SPACING - 18 - offsetX, component.getY(),
                component.getX() + component.getWidth() + STEP_SPACING - 6 - offsetX, component.getY() + component.getHeight() / 2), true);

        path.append(new Line2D.Double(
                component.getX() + component.getWidth() + STEP_SPACING - 6 - offsetX, component.getY() + component.getHeight() / 2,
                component.getX() + component.getWidth() + STEP_SPACING - 18 - offsetX, component.getY() + component.getHeight() - 1), true);

        path.append(new Line2D.Double(
                component.getX() + component.getWidth() + STEP_SPACING - 18 - offsetX, component.getY() + component.getHeight() - 1,
                component.getX() + component.getWidth() + 4, component.getY() + component.getHeight() - 1), true);

        path.append(new Line2D.Double(
                component.getX() + component.getWidth() + 4, component.getY() + component.getHeight() - 1,
                component.getX() + component.getWidth() + 4, component.getY()), true);

        return path;
    }
}
