package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * OK/Cancel version of button bar panel.
 * <p>
 * This panel should be used as the bottom section of a growth bar.
 *
 */
public class OkCancelPanel implements ComponentBuilder {

    /**
     * Component names of the buttons, separate from their visible labels.
     */
    public static final String OK_NAME = "OkButton";
    public static final String CANCEL_NAME = "CancelButton";
    public static final String HELP_NAME = "HelpButton";

    /** Default <code>ok</code> button label as provided in resource file. */
    public static final String DEFAULT_OK_STRING = "ok";
    /** Default <code>cancel</code> button label as provided in resource file. */
    public static final String DEFAULT_CANCEL_STRING = "cancel";
    /** Default <code>help</code> button label as provided in resource file. */
    public static final String DEFAULT_HELP_STRING = "help";

    private final JComponent fComponent;
    /**
     * Insertion order is the left-to-right order of the buttons: OK, Cancel, then Help.
     */
    private final Collection<JButton> fButtons = new ArrayList<>();
    private final JButton fOkButton;

    /**
     * Create a new <code>OkCancelPanel</code> with <code>ok</code> and <code>cancel</code> button
     * labels.
     */
    public OkCancelPanel(Runnable okAction, Runnable cancelAction) {
        // The default label is looked up in the resources by the key "ok".
        this(okAction, cancelAction, CompUtilWidgetResources.getString(DEFAULT_OK_STRING));
    }

    /**
     * Create a new <code>OkCancelPanel</code> with the specified <code>ok</code> button label
     * string and default <code>cancel</code> button label string.
     */
    public OkCancelPanel(Runnable okAction, Runnable cancelAction, String okLabel) {
        // A null help action means no Help button is created.
        this(okAction, cancelAction, null, okLabel,
             CompUtilWidgetResources.getString(DEFAULT_CANCEL_STRING));
    }

    /**
     * Create a new <code>OkCancelPanel</code> with the specified <code>ok</code> and <code>cancel</code>
     * button label strings.
     */
    public OkCancelPanel(Runnable okAction, Runnable cancelAction,
                         String okLabel, String cancelLabel)
    {
        this(okAction, cancelAction, null, okLabel, cancelLabel);
    }

    /**
     * Create a new <code>OkCancelPanel</code> with <code>ok</code>, <code>cancel</code> and
     * <code>help</code> button labels.
     */
    public OkCancelPanel(Runnable okAction, Runnable cancelAction, Runnable helpAction,
                         String okLabel)
    {
        this(okAction, cancelAction, helpAction, okLabel,
             CompUtilWidgetResources.getString(DEFAULT_CANCEL_STRING));
    }

    /**
     * Create a new <code>OkCancelPanel</code> with <code>ok</code>, <code>cancel</code> and
     * <code>help</code> button labels.
     */
    public OkCancelPanel(Runnable okAction, Runnable cancelAction, Runnable helpAction,
                         String okLabel, String cancelLabel)
    {
        fOkButton = ButtonUtils.createButtonFromAction(okAction, okLabel, OK_NAME);
        // The OK button is also kept in fButtons, so setEnabled reaches it too.
        fButtons.add(fOkButton);
        fButtons.add(ButtonUtils.createButtonFromAction(cancelAction, cancelLabel, CANCEL_NAME));

        // The Help label always comes from the resources; no constructor takes one.
        if (helpAction != null) {
            fButtons.add(ButtonUtils.createButtonFromAction(helpAction,
                                                            CompUtilWidgetResources.getString(DEFAULT_HELP_STRING),
                                                            HELP_NAME));
        }

        // Built once, after every button is in fButtons.
        fComponent = buildUI();
    }

    public void setOkEnabled(boolean enable) {
        fOkButton.setEnabled(enable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Sets every button, including OK, overriding any earlier setOkEnabled call.
     */
    public void setEnabled(boolean b) {
        for (JButton button : fButtons) {
            button.setEnabled(b);
        }
    }

    private JComponent buildUI() {
        // All buttons are passed as right-side buttons, so they follow the stretchable gap.
        return ButtonLayouts.createPanelForDialogBottom(fButtons.toArray(new JButton[fButtons.size()]));
    }

    /**
     * Create a new <code>JButton</code>
     * <p />
     * Default implementation returns an <code>MJButton</code>. Override as needed.
     *
     * @return a new <code>JButton</code>
     */
    protected JButton createButton() {
        return new MJButton();
    }
}
