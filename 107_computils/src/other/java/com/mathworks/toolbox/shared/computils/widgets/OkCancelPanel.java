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
 * OK/Cancel panel creation utility.
 */
public class OkCancelPanel implements ComponentBuilder{
    /**
     * Set with setName on each button, so the buttons can be found by component name.
     */
    public static final String OK_NAME="OkButton";
    public static final String CANCEL_NAME="CancelButton";
    public static final String HELP_NAME="HelpButton";
    public static final String DEFAULT_OK_STRING="ok";
    public static final String DEFAULT_CANCEL_STRING="cancel";
    public static final String DEFAULT_HELP_STRING="help";
    
    private final JComponent fComponent;
    private final Collection<JButton> fButtons = new ArrayList<JButton>();

    /**
     * Create a ok-cancel panel.
     * @param okRunnable The runnable to execute when 'ok' is clicked
     * @param cancelRunnable The runnable to execute when 'cancel' is clicked
     */
    public OkCancelPanel(final Runnable okRunnable, final Runnable cancelRunnable) {
        // The label comes from the resource key "ok".
        this(okRunnable, cancelRunnable, CompUtilWidgetResources.getString("ok"));
    }

    /**
     * Create a ok-cancel panel.
     * @param okRunnable The runnable to execute when 'ok' is clicked
     * @param cancelRunnable The runnable to execute when 'cancel' is clicked
     * @param okString string to use instead of 'ok'
     */
    public OkCancelPanel(final Runnable okRunnable, final Runnable cancelRunnable,
            final String okString) {
        this(okRunnable, cancelRunnable, okString, CompUtilWidgetResources.getString("cancel"));
    }

    /**
     * Create a ok-cancel panel.
     *
     * @param okRunnable The runnable to execute when 'ok' is clicked
     * @param cancelRunnable The runnable to execute when 'cancel' is clicked
     * @param okString string to use instead of 'ok'
     * @param cancelString string to use instead of 'cancel'
     */
    public OkCancelPanel(final Runnable okRunnable, final Runnable cancelRunnable, 
            final String okString, final String cancelString) {
        // A null help runnable means no help button is created.
        this(okRunnable, cancelRunnable, null, okString, cancelString);
    }

    /**
     * Create a ok-cancel-help panel.
     * @param okRunnable The runnable to execute when 'ok' is clicked
     * @param cancelRunnable The runnable to execute when 'cancel' is clicked
     * @param helpRunnable The runnable to execute when 'help' is clicked
     * @param okString string to use instead of 'ok'
     */
    public OkCancelPanel(final Runnable okRunnable, final Runnable cancelRunnable, 
            final Runnable helpRunnable, final String okString) {
        this(okRunnable, cancelRunnable, helpRunnable, okString, CompUtilWidgetResources.getString("cancel"));
    }

    /**
     * Create a ok-cancel-help panel.
     *
     * @param okRunnable The runnable to execute when 'ok' is clicked
     * @param cancelRunnable The runnable to execute when 'cancel' is clicked
     * @param helpRunnable The runnable to execute when 'help' is clicked
     * @param okString string to use instead of 'ok'
     * @param cancelString string to use instead of 'cancel'
     */
    public OkCancelPanel(final Runnable okRunnable, final Runnable cancelRunnable,
            final Runnable helpRunnable, final String okString, final String cancelString) {
        // Added in the order OK, Cancel, Help, which is their left-to-right order, all pushed to
        // the right of the panel.
        fButtons.add(createButtonFromAction(okRunnable, okString, OK_NAME));
        fButtons.add(createButtonFromAction(cancelRunnable, cancelString, CANCEL_NAME));
        if (helpRunnable != null) {
            // The help label always comes from resources; no constructor takes a help string.
            fButtons.add(createButtonFromAction(helpRunnable,
                    CompUtilWidgetResources.getString("help"), HELP_NAME));
        }

        // Built once here; the set of buttons cannot change afterwards.
        fComponent = buildUI();
    }
    
    /**
     * Applies to every button, including help when present.
     */
    public void setEnabled(boolean setting) {
        for (final JButton b : fButtons) {
            b.setEnabled(setting);
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    private JComponent buildUI() {
        return ButtonLayouts.createPanelForDialogBottom(fButtons.toArray(new JButton[fButtons.size()]));
    }

    /**
     * Can be overridden by sub-classes to use a different implementation of JButton.
     *
     * @return a new button
     */
    protected JButton createButton() {
        // Called from the constructor, before a subclass's own fields are set, so an override must
        // not rely on them.
        return new MJButton();
    }

    private JButton createButtonFromAction(final Runnable r, final String text, final String uniqueName) {
        JButton button = createButton();
        button.setAction(new DefaultButtonAction(text, r));
        button.setName(uniqueName);
        // remove any existing tool tip
        button.setToolTipText(null);
        return button;
    }
    
    private static class DefaultButtonAction extends MJAbstractAction {

        private final Runnable fRunnable;

        DefaultButtonAction(final String text, final Runnable r) {
            super(text);
            fRunnable = r;
        }

        public void actionPerformed(final ActionEvent event) {
            // Runs synchronously on the thread that delivers the action event.
            fRunnable.run();
        }
    }
}
