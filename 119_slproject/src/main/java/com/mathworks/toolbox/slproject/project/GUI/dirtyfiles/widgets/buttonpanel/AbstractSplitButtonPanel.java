package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;

/**
 * Abstract button panel built from a group of left hand buttons and a group of right hand
 * buttons. The left hand buttons are enabled or disabled as the file manager's file list
 * changes.
 */
public abstract class AbstractSplitButtonPanel implements DisposableComponent {
    /**
     * Name given to the created panel.
     */
    private static final String NAME = "AbstractSplitButtonPanel";

    /**
     * The same captions are the button labels and the keys that confirmCloseAll maps to each
     * outcome.
     */
    public static final String YES =
            DialogResources.getString("answer.yes");
    public static final String NO =
            DialogResources.getString("answer.no");
    /**
     * An empty left group, so the layout puts every button on the right.
     */
    private static final JButton[] EMPTY_BUTTON_ARRAY = new JButton[0];

    /**
     * Built once in the constructor; getComponent always returns this same panel.
     */
    private final JPanel fComponent;

    /**
     * Protected constructor that takes the left hand and right hand buttons on the
     * bar. Used by subclasses to construct with the buttons they require.
     * @param pLeftHandButtons Buttons to the left of the panel
     * @param pRightHandButtons Buttons to the right of the panel
     * @param fileManager File manager whose changes enable or disable the left hand buttons
     */
    protected AbstractSplitButtonPanel(final JButton[] pLeftHandButtons,
                                       final JButton[] pRightHandButtons,
                                       final FileManager fileManager){

        // Left buttons come first, so they appear before the right ones. For example, two left and
        // one right give three buttons in that order. The cast holds because addAll builds the
        // result from the left array's component type.
        final JButton[] lAllButtons = (JButton[]) ArrayUtils.addAll(pLeftHandButtons, pRightHandButtons);

        // All buttons are placed in the right hand group of the split panel
        fComponent = buildButtonPanel(EMPTY_BUTTON_ARRAY, lAllButtons);

        // Only the left hand buttons are toggled; the right hand buttons keep whatever state they
        // were created with.
        addListeners(pLeftHandButtons, fileManager);
    }

    /**
     * Registers with the file manager for its whole lifetime. dispose does not remove these
     * listeners.
     */
    private void addListeners(final JButton[] pLeftHandButtons,
                              final FileManager fileManager) {
        fileManager.addListener(new FileListUpdatedListener() {
            @Override
            public void fileListUpdated() {
                // Each file list update re-evaluates the hook, so subclasses decide from the
                // current list.
                conditionallyEnableButtonGroup(pLeftHandButtons, enableButtons());
            }
        });

        fileManager.addActionListener(new FileManagerActionListener() {
            @Override
            public void start() {
                // While the file manager runs an action, the left buttons are disabled so the user
                // cannot start a second one.
                conditionallyEnableButtonGroup(pLeftHandButtons, false);
            }

            @Override
            public void stop() {
                // When the action ends, the hook re-evaluates the state rather than re-enabling
                // the buttons blindly.
                conditionallyEnableButtonGroup(pLeftHandButtons,
                                               enableButtons());
            }
        });

    }

    /**
     * This hook decides whether the left hand buttons are enabled after a list update or when an
     * action stops. The default always enables them.
     */
    protected boolean enableButtons() {
        return true;
    }

    /**
     * Conditionally enables/disables the set of buttons that are supplied
     * @param pButtonGroup Set of buttons to conditionally enable/disable
     * @param pEnable boolean indicating whether the set of buttons should be enabled
     */
    protected static void conditionallyEnableButtonGroup(final JButton[] pButtonGroup,
            final boolean pEnable){
        // An empty group queues nothing.
        for(JButton lButton : pButtonGroup){
            final JButton button = lButton;

            // Each change is queued on the event dispatch thread, so callers on any thread may use
            // this. Queued updates run in the order they were posted, so the last call wins.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(pEnable);
                }
            });
        }
    }

    /**
     * Simpler method to create a button if no other button creation logic is needed than
     * what would be needed to generate a standard button.
     * @param pAction Action to be invoked by the button
     * @param pButtonText The text displayed on the button
     * @param pComponentIDString The component's name
     * @return The created <code>JButton</code>
     */
    protected static JButton createButtonFromAction(final Runnable pAction,
                                                    final String pButtonText,
                                                    final String pComponentIDString){
        final JButton lButton = new MJButton();

        // The action supplies the visible text, and the name is what lookups by component use.
        lButton.setAction(new DefaultButtonAction(pButtonText, pAction));
        lButton.setName(pComponentIDString);

        /*
         * The tooltip is cleared explicitly so that no tooltip is shown on the button.
         */
        lButton.setToolTipText(null);
        return lButton;
    }

    /*
    * Method to abstract on the creation and ordering of the buttons on the dialog.
    * */
    private static JPanel buildButtonPanel(final JButton[] pLeftHandButtons,
            final JButton[] pRightHandButtons){
        final JPanel lButtonPanel = ButtonLayouts.createSplitPanelForDialogBottom(pLeftHandButtons,
                                                                                  pRightHandButtons);
        lButtonPanel.setName(NAME);
        return lButtonPanel;
    }

    public JComponent getComponent(){
        return fComponent;
    }


    /**
     * Adapts a plain Runnable to a Swing action. The runnable runs on whatever thread fires the
     * action event.
     */
    private static class DefaultButtonAction extends MJAbstractAction{
        private final Runnable fRunnable;

        DefaultButtonAction(final String pButtonText,
                            final Runnable pRunnable){
            super(pButtonText);
            fRunnable = pRunnable;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fRunnable.run();
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Shows a Yes/No dialog and returns true only for Yes.
     */
    protected static boolean confirmCloseAll(final Container component,
            final HTMLMessageDialog.Type msgType,
            final String title,
            final String message) {
        // Each caption maps to the value the dialog returns when that button is pressed.
        Map<String, Object> buttonCaptionsAndOutcomes = new HashMap<>();
        buttonCaptionsAndOutcomes.put(YES, true);
        buttonCaptionsAndOutcomes.put(NO, false);

        HTMLMessageDialog confirmCloseDialog = new HTMLMessageDialog(
                title,
                message,
                msgType,
                buttonCaptionsAndOutcomes,
                false,
                component);

        // The result is read as soon as this returns, so the call relies on the dialog blocking
        // until a button is chosen.
        confirmCloseDialog.setVisible(true);

        return (boolean) confirmCloseDialog.getResult();
    }
}
