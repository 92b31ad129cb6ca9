package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Provides a panel with OK and Cancel buttons on the bottom. This panel
 * conditionally shows a help button.
 */
public class OkCancelPanel implements ComponentBuilder {

    /**
     * Component names set on the buttons so they can be found by name.
     */
    public static final String OK_NAME = "OkButton";
    public static final String CANCEL_NAME = "CancelButton";
    public static final String HELP_NAME = "HelpButton";
    /**
     * These are resource keys, not label text. They are looked up through CompUtilWidgetResources.
     */
    public static final String DEFAULT_OK_STRING = "ok";
    public static final String DEFAULT_CANCEL_STRING = "cancel";
    public static final String DEFAULT_HELP_STRING = "help";

    private final JComponent fComponent;
    /**
     * The insertion order is the order passed to the layout: OK, Cancel, then Help when given.
     */
    private final Collection<JButton> fButtons = new ArrayList<JButton>();

    /**
     * Create a panel with the "OK" and "Cancel" buttons.
     *
     * @param onOk     Run when the "OK" button is pressed.
     * @param onCancel Run when the "Cancel" button is pressed.
     */
    public OkCancelPanel(final Runnable onOk, final Runnable onCancel) {
        this(onOk, onCancel, CompUtilWidgetResources.getString(DEFAULT_OK_STRING));
    }

    /**
     * Create a panel with the "OK" and "Cancel" buttons, with a text override for the OK button name.
     *
     * @param onOk     Run when the "OK" button is pressed.
     * @param onCancel Run when the "Cancel" button is pressed.
     * @param okString The non-default text to use for the "OK" button's label.
     */
    public OkCancelPanel(final Runnable onOk, final Runnable onCancel, final String okString) {
        // This form has no help button.
        this(onOk, onCancel, null, okString, CompUtilWidgetResources.getString(DEFAULT_CANCEL_STRING));

    }

    /**
     * Create a panel with the "OK" and "Cancel" buttons, with a text override for the OK and Cancel button names.
     *
     * @param onOk         Run when the "OK" button is pressed.
     * @param onCancel     Run when the "Cancel" button is pressed.
     * @param okString     The non-default text to use for the "OK" button's label.
     * @param cancelString The non-default text to use for the "Cancel" button's label.
     */
    public OkCancelPanel(final Runnable onOk, final Runnable onCancel, final String okString, final String cancelString) {
        this(onOk, onCancel, null, okString, cancelString);

    }

    /**
     * Create a panel with the "OK" "Cancel" and "Help" buttons.
     *
     * @param onOk     A Runnable which will be run when the "OK" button is pressed.
     * @param onCancel A Runnable which will be run when the "Cancel" button is pressed.
     * @param onHelp   A Runnable which will be run when the "Help" button is pressed.
     * @param okString The non-default text to use for the "OK" button's label.
     */
    public OkCancelPanel(final Runnable onOk, final Runnable onCancel, final Runnable onHelp, final String okString) {
        this(onOk, onCancel, onHelp, okString, CompUtilWidgetResources.getString(DEFAULT_CANCEL_STRING));
    }

    /**
     * Create a panel with the "OK" "Cancel" and "Help" buttons.
     *
     * @param onOk         A Runnable which will be run when the "OK" button is pressed.
     * @param onCancel     A Runnable which will be run when the "Cancel" button is pressed.
     * @param onHelp       A Runnable which will be run when the "Help" button is pressed.
     * @param okString     The non-default text to use for the "OK" button's label.
     * @param cancelString The non-default text to use for the "Cancel" button's label.
     */
    public OkCancelPanel(final Runnable onOk, final Runnable onCancel, final Runnable onHelp, final String okString,
                         final String cancelString) {
        // This runs inside the constructor. A subclass's createButton is therefore called before
        // that subclass's own fields are set, so it must not rely on them.
        fButtons.add(createButtonFromAction(onOk, okString, OK_NAME));
        fButtons.add(createButtonFromAction(onCancel, cancelString, CANCEL_NAME));
        if (onHelp != null) {
            fButtons.add(createButtonFromAction(onHelp, CompUtilWidgetResources.getString(DEFAULT_HELP_STRING), HELP_NAME));
        }

        // Built once after all buttons exist. Later changes to fButtons don't reach the component.
        fComponent = buildUI();
    }

    /**
     * Enables or disables every button together, including Help.
     */
    public void setEnabled(final boolean enabled) {
        for (JButton button : fButtons) {
            button.setEnabled(enabled);
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    private JComponent buildUI() {
        return ButtonLayouts.createPanelForDialogBottom(fButtons.toArray(new JButton[fButtons.size()]));
    }

    /**
     * Hook for subclasses to supply another button type. The action and name are set on it
     * afterwards.
     */
    protected JButton createButton() {
        return new MJButton();
    }

    private JButton createButtonFromAction(final Runnable runnable,
                                           final String actionString,
                                           final String name) {
        final JButton proto = createButton();
        proto.setAction(new DefaultButtonAction(actionString, runnable));
        proto.setName(name);
        return proto;
    }

    private static class DefaultButtonAction extends MJAbstractAction {
        private final Runnable fRunnable;

        DefaultButtonAction(final String name, final Runnable runnable) {
            super(name);
            fRunnable = runnable;
        }

        /**
         * The runnable must not be null. A null value only fails here, when the button is pressed.
         */
        public void actionPerformed(final ActionEvent e) {
            fRunnable.run();
        }
    }
}
