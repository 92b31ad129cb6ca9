package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * {@code DefaultStepSummaryView} displays information about a {@link Step}
 * in a manner suitable for the home screen view. In addition to providing
 * local details about the step (display name, description, icon, etc.), it may
 * contain a button to allow direct navigation to the step view.
 *
 */
@Deprecated
public class DefaultStepSummaryView implements StepSummaryView {

    private final MJPanel fComponent;
    private final MJLabel fNameLabel;
    private final MJMultilineLabel fDescriptionLabel;
    private final MJButton fButton;
    private final StepModel fStepModel;

    public DefaultStepSummaryView(CoderApp app, StepModel model,
                                  StepViewFactory factory, final Step step) {
        fStepModel = model;
        // The vertical gap of 12 separates the name in NORTH from the description in CENTER.
        fComponent = new MJPanel(new BorderLayout(0, 12)) {
            @Override
            public Dimension getMinimumSize() {
                // HACK. If the HTML label is given a hard minimum size, it
                // forces the width of all elements in the panel to within
                // those bounds. This HACK restricts the minimum width to 0,
                // which ensures that it will inflate to the required size
                // when any contents are present.
                final Dimension min = super.getMinimumSize();
                return new Dimension(0, min.height);
            }
        };
        // Stores the step on the component so code holding only the component can recover it.
        fComponent.putClientProperty("Step", step);
        fComponent.setOpaque(false);

        final ReturnRunnable<Boolean> isSuggested = new ReturnRunnable<Boolean>() {
            @Override
            public Boolean run() {
                return fStepModel.getNextSuggestedStep() == step;
            }
        };

        // Create a button that can be clicked to navigate directly to the
        // corresponding view. Displayed while this view is enabled.
        fButton = new ActionButton(centerAndWrap(step.getName(app.getModel())),
                                           step.getIcon()) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                // On Mac, 16 px is added to each dimension, e.g. 100x60 becomes 116x76.
                if (PlatformInfo.isMacintosh()) {
                    return new Dimension(size.width + 16, size.height + 16);
                } else {
                    return size;
                }
            }
        };

        // Create a label that cannot be clicked. Displayed while this view
        // is disabled.
        fNameLabel = new MJLabel(centerAndWrap(step.getName(app.getModel()))) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                // The label is padded by 24 px on Mac, so a 100x60 label becomes 124x84.
                if (PlatformInfo.isMacintosh()) {
                    return new Dimension(size.width + 24, size.height + 24);
                } else {
                    return size;
                }
            }
        };
        fNameLabel.setIcon(step.getIcon());
        // A 4 px top inset pushes the icon down slightly.
        fNameLabel.setBorder(new EmptyBorder(4,0,0,0));
        fNameLabel.setFont(CoderApp.getFont().deriveFont(16f));
        fNameLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        fNameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        fNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fNameLabel.setName(step.getKey() + ".label");
        fButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // The button shares the label's 16pt font, so switching between them keeps the text size.
        fButton.setFont(fNameLabel.getFont());
        fButton.setHorizontalAlignment(SwingConstants.CENTER);
        fButton.setName(step.getKey() + ".button");

        fDescriptionLabel = new MJMultilineLabel(fStepModel.getDescription(step), true);
        fDescriptionLabel.setFont(CoderApp.getFont());
        if (PlatformInfo.isMacintosh()) {
            fDescriptionLabel.setFont(CoderApp.getFont().deriveFont(12f));
            fDescriptionLabel.setBorder(new EmptyBorder(0,4,0,0));
        }
        fDescriptionLabel.setForeground(new Color(90, 90, 90));
        // Caps the description at 250x450 px.
        fDescriptionLabel.setMaximumSize(new Dimension(250, 450));
        fDescriptionLabel.setOpaque(false);
        fDescriptionLabel.setName(step.getKey() + ".desc");
        fComponent.add(fDescriptionLabel);
        // The view starts in the disabled state, with the plain label in NORTH until
        // setEnabled(true).
        fComponent.add(fNameLabel, BorderLayout.NORTH);

        // Revalidate and repaint whenever the steps change.
        model.addStepModelListener(new StepModelAdapter() {
            @Override
            public void stepsChanged() {
                fComponent.revalidate();
                fComponent.repaint();
            }
        });

        // Bring the workflow back to this step when clicked.
        fButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.setCurrentStep(step, true);
            }
        });

        // Any property change on the app model re-reads the description text.
        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fDescriptionLabel.setText(fStepModel.getDescription(step));
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Switch between "navigate" button and plain label...
        fNameLabel.setEnabled(enabled);
        fComponent.setEnabled(enabled);
        // Both are removed first so exactly one of them occupies NORTH. BorderLayout holds a
        // single component per constraint.
        fComponent.remove(fNameLabel);
        fComponent.remove(fButton);
        if (enabled) {
            fComponent.add(fButton, BorderLayout.NORTH);
        } else {
            fComponent.add(fNameLabel, BorderLayout.NORTH);
        }
        // Revalidation is required after swapping children, or the new child is not laid out.
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * The HTML wrapper lets the name wrap over several lines and centers each line.
     */
    private static String centerAndWrap(String text) {
        return "<html><center>" + text + "</center></html>";
    }

}
