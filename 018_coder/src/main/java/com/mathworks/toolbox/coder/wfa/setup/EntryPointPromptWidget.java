/*
 * An abstract prompt widget that lets the user type an entry-point name and acts as the
 * controller's view. Pressing Enter or the enter button sends the text to checkAndAdd. Each change
 * in the text calls onPromptChange and, when the text has changed, analyzePromptText, whose result
 * shows the enter button and fades it in. A suppression flag lets the widget set the text itself
 * without starting these reactions, and the prompt label follows the model's generic artifact
 * until dispose removes the model listener.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.model.EntryPointCheckFailureType;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.FunctionNamePrompt;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply onPromptChange and may replace createFunctionPrompt; setController must be
 * called before any text is entered, because the listeners call the controller without a null
 * check.
 */
abstract class EntryPointPromptWidget implements ChooseSourceCodeController.ViewBinding {

    private final CoderApp fApp;

    private final JLabel fPromptLabel;
    private final FunctionNamePrompt fFunctionNamePrompt;
    private final MJPanel fFunctionNameWrapper;
    private final PropertyChangeListener fModelListener;
    private final JComponent fEnterButton;
    /**
     * The fade-in runnable, created during construction by createEnterButton and run each time
     * analysis passes.
     */
    private Runnable fFader;
    private ChooseSourceCodeController fController;

    EntryPointPromptWidget(@NotNull CoderApp app) {
        this(app, null);
    }

    EntryPointPromptWidget(@NotNull CoderApp app, @Nullable Runnable enterAction) {
        fApp = app;

        fPromptLabel = new MJLabel();
        fPromptLabel.setFont(CoderApp.getFont().deriveFont((float) GuiUtils.scaleForDPI(16)));
        // The Enter action on the prompt sends the raw text to the controller, which does the
        // trimming.
        fFunctionNamePrompt = createFunctionPrompt(new ParameterRunnable<String>() {
            public void run(String text) {
                fController.checkAndAdd(text);
            }
        }, enterAction);
        // The first of two change listeners on the prompt; both skip their reaction while
        // suppression is on.
        fFunctionNamePrompt.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (!fSuppressTextFieldReaction) {
                    onPromptChange();
                }
            }
        });
        fFunctionNamePrompt.getComponent().setBorder(new LineBorder(new Color(185, 185, 185)));
        fFunctionNamePrompt.setFont(CoderApp.getFont().deriveFont((float)GuiUtils.scaleForDPI(16)));
        fFunctionNamePrompt.setName("entrypoint.textfield");
        // Must be created after the prompt and label exist, because createEnterButton adds a
        // listener to the prompt and uses the label's font.
        fEnterButton = createEnterButton(new Runnable() {
            public void run() {
                fFunctionNamePrompt.doEnter();
            }
        });
        fFunctionNameWrapper = new MJPanel(new BorderLayout(0, 0));
        fFunctionNameWrapper.setBorder(new LineBorder(new Color(200, 200, 200)));

        fFunctionNameWrapper.add(fFunctionNamePrompt.getComponent());
        fFunctionNameWrapper.add(fEnterButton, BorderLayout.EAST);

        updatePromptLabel();

        // The listener is kept in a field so dispose can remove it from the model.
        app.getModel().addPropertyChangeListener(fModelListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("generic-artifact")) {
                    updatePromptLabel();
                }
            }
        });
    }

    /**
     * An overridable factory; the base class calls it in its constructor, before any subclass
     * fields are set.
     */
    protected FunctionNamePrompt createFunctionPrompt(ParameterRunnable<String> parameterRunnable, Runnable enterAction) {
        return new FunctionNamePrompt(parameterRunnable, enterAction);
    }

    /**
     * Fixed-point artifacts get their own resource key; every other artifact uses the default
     * prompt.
     */
    private void updatePromptLabel() {
        GenericArtifact genericArtifact = getApp().getModel().getGenericArtifact();
        fPromptLabel.setText(
                CoderResources.getString(genericArtifact == GenericArtifact.FIXED_POINT
                ? "wfa.entryPoints.prompt.fixedpoint"
                : "wfa.entryPoints.prompt"));
    }

    /**
     * Flag to temporarily prevent text field change events from being processed
     */
    private boolean fSuppressTextFieldReaction;

    /**
     * While the flag is true, text changes call neither onPromptChange nor the controller.
     */
    protected void setSuppressTextFieldReaction(boolean suppressTextFieldReaction) {
        fSuppressTextFieldReaction = suppressTextFieldReaction;
    }

    final Component getPromptLabel() {
        return fPromptLabel;
    }

    final Component getFunctionPromptWrapper() {
        return fFunctionNameWrapper;
    }

    /**
     * Called for each unsuppressed text change.
     */
    abstract void onPromptChange();

    final void focus() {
        fFunctionNamePrompt.requestFocus();
    }

    /**
     * Must be called when the widget is discarded so the model stops holding the listener.
     */
    final void dispose() {
        getApp().getModel().removePropertyChangeListener(fModelListener);
        fFunctionNamePrompt.dispose();
    }

    final String getText() {
        return fFunctionNamePrompt.getText();
    }

    final void setController(ChooseSourceCodeController controller) {
        fController = controller;
    }

    /**
     * Disabling makes the text read-only and the enter button inactive, but leaves the button
     * visible.
     */
    final void setEnabled(boolean enabled) {
        fFunctionNamePrompt.setEditable(enabled);
        fEnterButton.setEnabled(enabled);
    }

    final FormattedTextField getTextComponent() {
        return fFunctionNamePrompt;
    }

    private @NotNull CoderApp getApp() {
        return fApp;
    }
    
    /**
     * The button starts hidden and stays hidden until analysis of the prompt text passes.
     */
    private JComponent createEnterButton(Runnable onClick) {
        final JComponent button = GuiDefaults.createSymbolicEnterButton(
                fPromptLabel.getFont(), new Color(150, 150, 150), onClick);
        button.setVisible(false);
        // Entering and leaving each swap the colours, so one hover in and out restores them.
        button.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                swapColors(button);
            }
            public void mouseEntered(MouseEvent e) {
                swapColors(button);
            }
        });
        fFader = animateEnterButton(button);

        // Holds the text seen at the previous change event, so unchanged text does not start
        // another which lookup.
        final Holder<String> textHolder = new Holder<>();
        fFunctionNamePrompt.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!fSuppressTextFieldReaction) {
                    // Text is analysed again only when it differs from the previous text.
                    // Identical text does not call which again.
                    if (textHolder.get() == null || !textHolder.get().equals(fFunctionNamePrompt.getText())) {
                        fController.analyzePromptText(fFunctionNamePrompt.getText());
                    }
                }
                // Updated even during suppressed changes, so text the widget sets itself becomes
                // the baseline and a later identical value is not analysed.
                textHolder.set(fFunctionNamePrompt.getText());
            }
        });
        
        return button;
    }
    
    private static void swapColors(Component component) {
        Color original = component.getBackground();
        component.setBackground(component.getForeground());
        component.setForeground(original);
    }

    /**
     * Captures the button's colours, makes the foreground transparent and returns a runnable that
     * fades the foreground alpha from 0 to 255 while moving the background from the foreground
     * colour toward the original background.
     */
    private Runnable animateEnterButton(final Component component) {
        final Color foreground = component.getForeground();
        final Color background = component.getBackground();
        final Color transparentForeground = new Color(0, 0, 0, 0);
        component.setForeground(transparentForeground);

        // Prevents a second animation from starting while one is running; it is cleared once the
        // step fraction reaches 1.
        final Holder<Boolean> animating = new Holder<>(false);
        final Animation animation = new Animation() {
            public void step(double fraction) {
                component.setForeground(new Color(
                        foreground.getRed(), foreground.getGreen(), foreground.getBlue(), (int) (fraction * 255)));
                component.setBackground(createIntermediateColor(foreground, background, fraction));
                if (fraction >= 1) animating.set(false);
            }
        };

        // Hiding the button makes its foreground transparent again, so the next reveal fades in
        // from nothing.
        component.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                component.setForeground(transparentForeground);
            }
        });

        return new Runnable() {
            public void run() {
                // The animating flag is only touched on the event thread, so no synchronisation is
                // needed.
                MJUtilities.assertEventDispatchThread();
                if (!animating.get()) {
                    animating.set(true);
                    getApp().getAnimator().animate(AnimationTrack.ACCELERATING, animation);
                }
            }
        };
    }

    /**
     * Linear interpolation applied to each RGBA component, for example a component of 1.0 toward
     * 0.0 at fraction 0.25 gives 0.75.
     */
    private static Color createIntermediateColor(final Color source, final Color target, final double fraction) {
        float[] sourceFloats = source.getRGBComponents(new float[4]);
        float[] result = target.getRGBComponents(new float[4]);

        for(int i = 0; i < result.length; i++) result[i] = sourceFloats[i] + (float) fraction * (result[i] - sourceFloats[i]);

        return new Color(result[0], result[1], result[2], result[3]);
    }

    /**
     * Chooses the plural prompt only when the model's multiple-entry-point attribute equals
     * Boolean.TRUE.
     */
    final void updatePromptText() {
        fFunctionNamePrompt.setPrompt(CoderResources.getString(getApp().getModel().getFacetedAttributeValue(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS).equals(Boolean.TRUE) ? "wfa.entrypoint.promptMultiple" : "wfa.entrypoint.prompt"));
    }

    final void setFunctionPromptText(@NotNull String text) {
        fFunctionNamePrompt.setText(text);
    }

    public void onPendingFileCheckReturned(@Nullable EntryPointCheckFailureType failureType) {
        // Do nothing
    }

    /**
     * Only a matching name that passes the check replaces the typed text with the trimmed name;
     * suppression keeps that change from reaching onPromptChange or starting a new analysis.
     */
    public void handlePendingFileCheckResults(String filePath, @Nullable String functionNameBeforeDot, String nameBeforeDot, boolean nameMismatch, boolean passedEntryPointCheck) {
        if (!nameMismatch && passedEntryPointCheck) {
            // Show the trimmed name without reacting to the text change
            fSuppressTextFieldReaction = true;
            fFunctionNamePrompt.setText(nameBeforeDot);
            fSuppressTextFieldReaction = false;
        }
    }

    public void onWhichBeginning(String nameBeforeDot) {
        // Do nothing
    }

    /**
     * Null messages are ignored, so only failure types that have a message show text in the
     * prompt.
     */
    public void onRejectFilenameChange(@Nullable String msg) {
        if (msg != null) {
            fFunctionNamePrompt.showMessage(msg);
        }
    }

    /**
     * A failed check hides the button again; a passed check shows it and runs the fade, which does
     * not restart while an animation is already running.
     */
    public void onPromptTextAnalyzed(boolean checkPassed) {
        fEnterButton.setVisible(checkPassed);
        if (checkPassed) {
            assert fFader != null : "Fade runnable should have been initialized";
            fFader.run();
        }
    }
}
