package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FocusTraversalPolicy;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Modal dialog that shows an HTML message with one button per map entry. The result is the clicked
 * button's value, or valueWhenClosed when the dialog is closed without a click.
 */
public class HTMLMessageDialog<V> extends MJDialog
{
    /**
     * Each type supplies a 32x32 dialog icon.
     */
    public static enum Type
    {
        INFO (DialogIcon.INFO_32x32.getIcon()),
        QUESTION (DialogIcon.QUESTION_32x32.getIcon()),
        WARNING (DialogIcon.WARNING_32x32.getIcon()),
        ERROR (DialogIcon.ERROR_32x32.getIcon());

        private Icon fIcon;

        private Type(Icon icon) {
            fIcon = icon;
        }

        public Icon getIcon() {
            return fIcon;
        }
    }

    //
    // The minimum size of the whole window.
    //
    private static final Dimension MINIMUM_WINDOW_SIZE = new Dimension(
            ResolutionUtils.scaleSize(350), ResolutionUtils.scaleSize(120));

    //
    // The maximum size of the whole window.
    //
    private static final Dimension MAXIMUM_WINDOW_SIZE = new Dimension(
            ResolutionUtils.scaleSize(1200), ResolutionUtils.scaleSize(800));

    //
    // The component for the text of the message.
    //
    private final HTMLMessagePane fTextComponent;

    //
    // The scroll pane in which the text component has been placed.
    //
    private final JScrollPane fScrollPane;

    //
    // The buttons at the bottom of the dialog.
    //
    private final List<Component> fButtons;

    private final Component fDefaultButton;

    private final Component fParentComponent;

    private final Component fEmbeddedComponent;

    //
    // The result produced by this dialog.
    //
    private V fResult;

    /**
     * Make and set up, but do not show, a non-wrapping update message dialog, with a given default button and a given
     * result object to return if the parent window or dialog is closed by the user without clicking a button first.
     */
    public HTMLMessageDialog(String title, String message, Icon icon, Map<String, V> buttonNamesToValues, V defaultButtonValue,
                             V valueWhenClosed, Component parentComponent) {
        this(title, message, icon, buttonNamesToValues, defaultButtonValue,
                valueWhenClosed, parentComponent, null);
    }

    /**
     * Make and set up, but do not show, a non-wrapping update message dialog, with an embedded JComponent, and a given
     * result object to return if the parent window or dialog is closed by the user without clicking a button first.
     */
    public HTMLMessageDialog(String title, String message, Icon icon, Map<String, V> buttonNamesToValues, V defaultButtonValue,
                             V valueWhenClosed, Component parentComponent, Component embeddedComponent) {
        // fParentComponent is used only for placement. A null parent falls back to the desktop
        // main frame there, while the owner falls back to the root frame.
        super(DialogUtils.getParentWindow(parentComponent), title, Dialog.ModalityType.APPLICATION_MODAL);
        // A placeholder component keeps the layout groups free of nulls when nothing is embedded.
        fEmbeddedComponent = embeddedComponent == null ? new MJComponent() : embeddedComponent;
        // The result is preset so that closing the window without clicking yields valueWhenClosed.
        fResult            = valueWhenClosed;
        fParentComponent = parentComponent == null ? MatlabDesktopServices.getDesktop().getMainFrame() : parentComponent;
        fTextComponent   = createMessagePane(message);
        fScrollPane      = createScrollPane(fTextComponent);

        fButtons = new ArrayList<>();
        MJButton defaultButton = null;

        // Buttons appear in the map's iteration order, so pass an ordered map to control their
        // order.
        for (final Map.Entry<String, V> e : buttonNamesToValues.entrySet()) {
            final String name = e.getKey();
            final V value     = e.getValue();

            final JButton button = new MJButton(name);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // Storing the value before hiding makes it the result that the modal show()
                    // returns with.
                    HTMLMessageDialog.this.fResult = value;
                    HTMLMessageDialog.this.hide();
                }
            });
            button.setName(name);
            fButtons.add(button);
            // This is an identity comparison. An equal but distinct value does not match, and when
            // several buttons share the value, the last one wins.
            if (value == defaultButtonValue) {
                defaultButton = (MJButton) button;
            }
        }

        // An empty map throws IndexOutOfBoundsException here, so at least one button is required.
        fDefaultButton = defaultButton == null ? fButtons.get(0) : defaultButton;

        layoutUI(icon);
        setMinimumSize(MINIMUM_WINDOW_SIZE);

        setFocusTraversalPolicy(new MessageDialogFocusTraversalPolicy());
    }

    /**
     * Make and set up, but do not show, a non-wrapping update message dialog, with a given result object to return if
     * the parent window or dialog is closed by the user without clicking a button first. Default button is the first
     * one provided.
     */
    public HTMLMessageDialog(String title, String message, Type type, Map<String, V> buttonNamesToValues, V valueWhenClosed,
                             Component parentComponent) {
        // The first value in iteration order becomes the default. An empty map throws
        // NoSuchElementException.
        this(title, message, type, buttonNamesToValues, buttonNamesToValues.values().iterator().next(),
                valueWhenClosed, parentComponent);
    }

    /**
     * Make and set up, but do not show, a non-wrapping update message dialog, with a given message string, a specified
     * set of buttons, and a given result object to return if the parent window or dialog is closed by the user without
     * clicking a button first, and default button.
     */
    public HTMLMessageDialog(String title, String message, Type type, Map<String, V> buttonNamesToValues, V defaultButtonValue,
                             V valueWhenClosed, Component parentComponent) {
        this(title, message, type.getIcon(), buttonNamesToValues, defaultButtonValue,
                valueWhenClosed, parentComponent);
    }

    /**
     * Show an non-wrapping update message dialog, with a given set of buttons, and a particular button as the returned result
     * object (to represent the invocation of a modal dialog). Default button is the first one provided.
     * If the parent window or dialog is closed by the user without clicking a button first, the given
     * valueWhenClosed is returned.
     */
    public static <V> V showDialog(String title, String message, Type type, Map<String, V> buttonNamesToValues, V valueWhenClosed,
                                   Component componentForBounds) {
        return showDialog(title, message, type.getIcon(), buttonNamesToValues,
                buttonNamesToValues.values().iterator().next(), valueWhenClosed, componentForBounds);
    }

    /**
     * Show an update message dialog, with a given set of buttons, and a particular button as the returned result
     * object (to represent the invocation of a modal dialog).
     */
    public static <V> V showDialog(final String title, final String message, final Icon icon, final Map<String, V> buttons,
                                   final V defaultButton, final V valueWhenClosed, final Component parentComponent) {
        try {
            // The dialog is built and shown inside the callable, and its result is what this
            // method returns.
            return ThreadUtils.callOnEDT(new Callable<V>() {
                public V call() throws Exception {
                    HTMLMessageDialog<V> dialog = new HTMLMessageDialog<>(title, message, icon, buttons, defaultButton,
                            valueWhenClosed, parentComponent);
                    dialog.show();
                    return dialog.getResult();
                }
            });
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e) {
            // A failure while building or showing the dialog is passed on to the caller.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
        return valueWhenClosed;

    }

    /**
     * Set whether the text of the message should wrap at the edge of the component.
     */
    public void setWrapping(boolean wrapping)  {
        fTextComponent.setWrapping(wrapping);
    }

    /**
     * Get the value associated with the button that the user clicked to terminate the display of this dialog box.
     */
    public V getResult() {
        return fResult;
    }

    //
    // Displays the dialog, then disposes of it.
    //
    public void show()  {
        // The first pack gives components real sizes so that setDefaultSize can measure preferred
        // sizes.
        pack();

        setDefaultSize();

        // The second pack applies the preferred size that setDefaultSize fixed on the content
        // pane.
        pack();
        setLocationRelativeTo(fParentComponent);
        // For a modal dialog this blocks until a button hides it or the user closes it. The dialog
        // is then disposed.
        super.show();

        dispose();
    }

    //
    // Figures out the initial size for this Dialog.
    //
    private void setDefaultSize() {

        final GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        final DisplayMode dm = defaultScreenDevice.getDisplayMode();

        final Container contentPane = getContentPane();

        // Width is min(preferred, 2/3 of screen, scaled 1200). With a preferred width of 1500 on a
        // 1920-wide screen, that is min(1500, 1280, 1200) = 1200 before scaling.
        final int width = Math.min(Math.min(contentPane.getPreferredSize().width, 2*dm.getWidth()/3), MAXIMUM_WINDOW_SIZE.width);
        // Laying out at the final width with the full screen height lets the message report the
        // height it needs at that width.
        contentPane.setSize(width, dm.getHeight());
        contentPane.validate();
        fScrollPane.setSize(-1, fScrollPane.getPreferredSize().height);

        int preferredHeight = contentPane.getPreferredSize().height;
        final JScrollBar scrollbar = fScrollPane.getHorizontalScrollBar();
        // Adding the horizontal scrollbar's height keeps the scrollbar from covering the last line
        // of text.
        if (scrollbar.isVisible()) {
            preferredHeight += scrollbar.getHeight();
        }
        // Height is capped the same way. On a 1080-high screen the limit is 720, or the scaled 800
        // if that is smaller.
        final int height = Math.min(Math.min(preferredHeight, 2* dm.getHeight()/3), MAXIMUM_WINDOW_SIZE.height);
        contentPane.setSize(width, height);
        // Fixing the preferred size makes the following pack() keep this size.
        contentPane.setPreferredSize(contentPane.getSize());
    }

    //
    // Layout the user interface using GroupLayout.
    //
    private void layoutUI(Icon icon) {
        JLabel iconLabel = new MJLabel(icon);
        iconLabel.setName("messageDialog.iconLabel");

        Container contentPane = getContentPane();

        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        GroupLayout.SequentialGroup buttonsHorizontal = layout.createSequentialGroup();
        GroupLayout.ParallelGroup   buttonsVertical   = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

        // Buttons are at least MINIMUM_BUTTON_SIZE wide and never stretch past their preferred
        // size.
        for (Component button : fButtons) {
            buttonsHorizontal.addComponent(button, DialogUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            buttonsVertical.addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }

        // Vertically, the icon sits beside the message and the embedded component, with the button
        // row below.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(iconLabel, GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(fScrollPane)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(fEmbeddedComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(buttonsVertical));

        // Horizontally, the icon precedes a column of message and embedded component, and the
        // button row is centered beneath.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(fScrollPane)
                        .addComponent(fEmbeddedComponent)))
            .addGroup(buttonsHorizontal)));
    }

    //
    // Make a pane for the message text.
    //
    private static HTMLMessagePane createMessagePane(String message)  {
        HTMLMessagePane editorPane = new HTMLMessagePane(false); // The message is not editable.
        editorPane.setWrapping(false); // Do not wrap lines at the edge of the pane.
        editorPane.setText(message); // Tell the editor pane what it's got to display.
        editorPane.setName("messageDialog.editorPane");
        return editorPane;
    }

    //
    // Given a viewport component, make a scroll pane containing it.
    //
    private static JScrollPane createScrollPane(JComponent viewportComponent) {
        JScrollPane scrollPane = new MJScrollPane(viewportComponent);
        // Making the pane and viewport non-opaque lets the dialog background show behind the
        // message.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);                // Get rid of the border.
        scrollPane.setName("messageDialog.scrollPane");
        return scrollPane;
    }

    /**
     * Focus cycles only among the buttons and wraps at both ends. A component not in the list has
     * index -1, so "after" gives the first button and "before" gives -2, which wraps to the last
     * button.
     */
    private class MessageDialogFocusTraversalPolicy extends FocusTraversalPolicy
    {
        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            int nextIndex = fButtons.indexOf(aComponent)+1;
            if (nextIndex >= fButtons.size()) {
                nextIndex = 0;
            }
            return fButtons.get(nextIndex);
        }

        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            int nextIndex = fButtons.indexOf(aComponent)-1;
            if (nextIndex < 0) {
                nextIndex = fButtons.size() - 1;
            }
            return fButtons.get(nextIndex);
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return fButtons.get(0);
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return fButtons.get(fButtons.size()-1);
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            return fDefaultButton;
        }
    }
}
