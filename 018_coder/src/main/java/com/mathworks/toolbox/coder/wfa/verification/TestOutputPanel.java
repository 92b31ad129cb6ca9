/*
 * Shows two console log widgets, one for original-code output and one for generated-code output,
 * inside a single panel whose layout is rebuilt for each mode. setMode shows either one widget
 * filling the panel or both side by side under small labels. display applies a mode and then runs
 * the callback supplied by the owner. clear, dispose, nap and wake forward to both widgets.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.logui.BuildProgressTextArea;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.util.Nappable;
import com.mathworks.toolbox.coder.widgets.HyperlinkPolicy;
import com.mathworks.toolbox.coder.widgets.Widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.Nullable;

/**
 * Panel that shows the original and/or the generated test output.
 */
public final class TestOutputPanel implements TestOutputArea, Nappable
{
    private final CoderApp fApp;
    /**
     * Supplied by the owner and run after every mode change made through display, so the owner can
     * bring the panel into view.
     */
    private final Runnable fDisplay;

    private final JPanel fComponent;
    private final SectionedLogDisplay fOriginalOutput;
    private final SectionedLogDisplay fGeneratedOutput;
    private final JScrollPane fOriginalOutputScroller;
    private final JScrollPane fGeneratedOutputScroller;
    private final JPanel fButtonWrapper;

    private final JLabel fOriginalLabel;
    private final JLabel fGeneratedLabel;

    public TestOutputPanel(CoderApp app, Runnable display)
    {
        this(app, display, null);
    }

    public TestOutputPanel(CoderApp app, Runnable display, @Nullable HyperlinkPolicy hyperlinkPolicy)
    {
        fApp = app;
        fDisplay = display;

        fComponent = new MJPanel();
        fOriginalOutput = app.getWidgetFactory().createConsoleOutputWidget(hyperlinkPolicy);
        fGeneratedOutput = app.getWidgetFactory().createConsoleOutputWidget(hyperlinkPolicy);

        // Only BuildProgressTextArea widgets get a colour-matched scroll pane with a light grey
        // line border; for other widgets the field stays null and setMode uses the widget's
        // component directly.
        if (fOriginalOutput instanceof BuildProgressTextArea) {
            fOriginalOutputScroller = Widgets.createColorMatchedScrollPane(fOriginalOutput.getComponent());
            fOriginalOutputScroller.setBorder(new LineBorder(new Color(215, 215, 215)));
        } else {
            fOriginalOutputScroller = null;
        }

        if (fGeneratedOutput instanceof BuildProgressTextArea) {
            fGeneratedOutputScroller = Widgets.createColorMatchedScrollPane(fGeneratedOutput.getComponent());
            fGeneratedOutputScroller.setBorder(new LineBorder(new Color(215, 215, 215)));
        } else {
            fGeneratedOutputScroller = null;
        }

        // One column with growing empty rows above and below a middle row, so anything placed in
        // the middle row stays vertically centred; the wrapper sits between the two outputs in
        // BOTH mode.
        fButtonWrapper = new MJPanel(new FormLayout("fill:d", "0dlu:grow, fill:d, 0dlu:grow"));

        CellConstraints cc = new CellConstraints();

        fOriginalLabel = new MJLabel(CoderResources.getString("wfa.test.originalOutput"));
        // Labels use the app font one point smaller, for example 12 becomes 11.
        fOriginalLabel.setFont(CoderApp.getFont().deriveFont((float) (CoderApp.getFont().getSize() - 1)));
        fGeneratedLabel = new MJLabel(CoderResources.getString("wfa.test.generatedOutput"));
        fGeneratedLabel.setFont(CoderApp.getFont().deriveFont((float) (CoderApp.getFont().getSize() - 1)));
    }

    public void clear()
    {
        fOriginalOutput.clear();
        fGeneratedOutput.clear();
    }

    public void dispose()
    {
        fOriginalOutput.dispose();
        fGeneratedOutput.dispose();
    }

    public void nap()
    {
        fGeneratedOutput.nap();
        fOriginalOutput.nap();
    }

    public void wake()
    {
        fGeneratedOutput.wake();
        fOriginalOutput.wake();
    }

    public void setMode(Mode mode)
    {
        // Removing all children first keeps components from piling up when the mode changes
        // repeatedly.
        fComponent.removeAll();

        JComponent originalComponent = (fOriginalOutputScroller != null) ? fOriginalOutputScroller : fOriginalOutput.getComponent();
        JComponent generatedComponent = (fGeneratedOutputScroller != null) ? fGeneratedOutputScroller : fGeneratedOutput.getComponent();

        if (mode == Mode.BOTH) {
            // Columns 2 and 6 grow equally for the two outputs, column 4 takes the wrapper's
            // natural width, and 3dlu gaps surround them; row 2 holds the labels and row 4 grows
            // to fill the height.
            fComponent.setLayout(new FormLayout("3dlu, fill:d:grow, 3dlu, fill:d, 3dlu, fill:d:grow, 3dlu",
                "3dlu, fill:d, 3dlu, fill:d:grow, 3dlu"));

            CellConstraints cc = new CellConstraints();
            fComponent.add(fOriginalLabel, cc.xy(2, 2));
            fComponent.add(originalComponent, cc.xy(2, 4));
            fComponent.add(fButtonWrapper, cc.xy(4, 4));
            fComponent.add(fGeneratedLabel, cc.xy(6, 2));
            fComponent.add(generatedComponent, cc.xy(6, 4));

            // Draws only a one-pixel light grey line along the top edge, with a matching one-pixel
            // top inset, to separate the side-by-side view from what lies above.
            fComponent.setBorder(new Border()
            {
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
                {
                    g.setColor(new Color(220, 220, 220));
                    g.drawLine(0, 0, c.getWidth(), 0);
                }

                public Insets getBorderInsets(Component c)
                {
                    return new Insets(1, 0, 0, 0);
                }

                public boolean isBorderOpaque()
                {
                    return true;
                }
            });
        } else {
            fComponent.setLayout(new BorderLayout(0, 0));
            // A single output fills the whole panel through BorderLayout's center, and the
            // separator border is removed.
            fComponent.add((mode == Mode.ORIGINAL_OUTPUT) ? originalComponent : generatedComponent);
            fComponent.setBorder(null);
        }

        // Revalidate and repaint are needed because children were swapped on a panel that may
        // already be showing.
        fComponent.revalidate();
        fComponent.repaint();
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void display(Mode mode)
    {
        setMode(mode);
        fDisplay.run();
    }

    public LogDisplay getOriginalOutput()
    {
        return fOriginalOutput;
    }

    public LogDisplay getGeneratedOutput()
    {
        return fGeneratedOutput;
    }
}
