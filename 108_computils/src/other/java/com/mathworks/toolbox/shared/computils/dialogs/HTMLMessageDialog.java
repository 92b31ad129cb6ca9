package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FocusTraversalPolicy;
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
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Modal dialog that shows an HTML message and one button per map entry. getResult gives the
 * pressed button's value, or the cancel result.
 */
public class HTMLMessageDialog<V> extends MJDialog {
    /**
     * Minimum size for the MessageDialog. Dialog will grow in any direction from this size if
     * necessary for its contents.
     */
    private static final Dimension MINIMUM_WINDOW_SIZE = new Dimension(ResolutionUtils.scaleSize(20),
            ResolutionUtils.scaleSize(10));
    /**
     * Minimum button width, scaled for screen resolution, so short labels still give a usable
     * button.
     */
    private static final int MINIMUM_BUTTON_SIZE = ResolutionUtils.scaleSize(75);

    /**
     * Message type for the default types of message dialogs.
     */
    public static enum Type {
        INFO(DialogIcon.INFO_32x32.getIcon()), QUESTION(DialogIcon.QUESTION_32x32.getIcon()), WARNING(
                DialogIcon.WARNING_32x32.getIcon()), ERROR(DialogIcon.ERROR_32x32.getIcon());

        private Icon fIcon;

        private Type(Icon icon) {
            fIcon = icon;
        }

        public Icon getIcon() {
            return fIcon;
        }
    }

    private V fResult;

    private final HTMLMessagePane fTextComponent;
    private final List<Component> fButtons;
    private final Component fDefaultButton;

    private final Component fParentComponent;
    private final JScrollPane fScrollPane;

    /**
     * Create a new html message dialog that will display a message and some buttons. Only the
     * button which the user presses is returned through the getResult method. The first button
     * value is used as the default button.
     * 
     * @param title
     *            textual title of the dialog box
     * @param message
     *            HTML formatted string containing the message to display.
     * @param type
     *            message type that defines the icon
     * @param buttons
     *            button names (to display the buttons) and result values subsequently returned
     *            corresponding to the buttons which are pressed
     * @param result
     *            result returned by the getResult method if the user cancels the dialog
     * @param parentComponent
     *            component used to position and find the main frame
     */
    public HTMLMessageDialog(final String title, final String message, final Type type,
            final Map<String, V> buttons, final V result, final Component parentComponent) {
        // The default is the first value in the map's iteration order. An empty map throws
        // NoSuchElementException here. A HashMap does not keep insertion order.
        this(title, message, type.getIcon(), buttons, buttons.values().iterator().next(),
                result, parentComponent);
    }

    /**
     * Create a new html message dialog that will display a message and some buttons. Only the
     * button which the user presses is returned through the getResult method.
     * 
     * @param title
     *            textual title of the dialog box
     * @param message
     *            HTML formatted string containing the message to display.
     * @param type
     *            message type that defines the icon
     * @param buttons
     *            button names (to display the buttons) and result values subsequently returned
     *            corresponding to the buttons which are pressed
     * @param defaultButton
     *            value of the button that is focused by default
     * @param result
     *            result returned by the getResult method if the user cancels the dialog
     * @param parentComponent
     *            component used to position and find the main frame
     */
    public HTMLMessageDialog(final String title, final String message, final Type type,
            final Map<String, V> buttons, final V defaultButton, final V result,
            final Component parentComponent) {
        this(title, message, type.getIcon(), buttons, defaultButton, result, parentComponent);
    }

    /**
     * Create a new html message dialog that will display a message and some buttons. Only the
     * button which the user presses is returned through the getResult method.
     * 
     * @param title
     *            textual title of the dialog box
     * @param message
     *            HTML formatted string containing the message to display.
     * @param icon
     *            icon to place within the dialog box
     * @param buttons
     *            button names (to display the buttons) and result values subsequently returned
     *            corresponding to the buttons which are pressed
     * @param defaultButton
     *            value of the button that is focused by default
     * @param result
     *            result returned by the getResult method if the user cancels the dialog
     * @param parentComponent
     *            component used to position and find the main frame
     */
    public HTMLMessageDialog(String title, String message, Icon icon, Map<String, V> buttons,
            V defaultButton, V result, Component parentComponent) {
        super(JOptionPane.getFrameForComponent(parentComponent), title, true);

        // Store the values we've been given
        fResult = result;

        // A null parent falls back to the desktop main frame. show() then positions the dialog
        // relative to that frame.
        parentComponent = parentComponent != null ? parentComponent : MatlabDesktopServices
                .getDesktop().getMainFrame();
        fParentComponent = parentComponent;

        // Create the editor to present the message
        fTextComponent = createMessagePane(message);
        fScrollPane = createScrollPane(fTextComponent);

        // Create up the buttons
        fButtons = new ArrayList<Component>();
        JButton defaultButtonWidget = null;
        // Buttons are created in the map's iteration order. That order sets both the layout and
        // the focus cycle.
        for (Map.Entry<String, V> entry : buttons.entrySet()) {
            String button = entry.getKey();
            final V value = entry.getValue();
            JButton buttonWidget = new MJButton(button);
            buttonWidget.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The value is stored before hiding, so it is already set when the modal show
                    // returns and getResult is read.
                    fResult = value;
                    hide();
                }
            });
            buttonWidget.setName(button);
            fButtons.add(buttonWidget);
            // This is an identity comparison, so an equal but distinct value does not select its
            // button. A null default matches a null-valued button.
            if (value == defaultButton) {
                defaultButtonWidget = (JButton) buttonWidget;
            }
        }
        // With no match, the first button becomes the default. With no buttons at all, get(0)
        // throws IndexOutOfBoundsException.
        fDefaultButton = defaultButtonWidget == null ? fButtons.get(0) : defaultButtonWidget;

        // Layout the UI
        layoutUI(icon);
        setMinimumSize(MINIMUM_WINDOW_SIZE);

        final FocusTraversalPolicy policy = new MessageDialogFocusTraversalPolicy();
        setFocusTraversalPolicy(policy);

    }

    /**
     * Returns the button which was pressed to dismiss the dialog.
     * 
     * @return result, or the cancel result if no button was pressed
     */
    public V getResult() {
        return fResult;
    }

    public void setWrapping(boolean wrapText) {
        fTextComponent.setWrapping(wrapText);
    }

    /**
     * Show the dialog and then dispose of it. This method does not return until the dialog has been
     * dismissed.
     */
    public void show() {

        // Initial layout before we size the components so
        // that the componentResized event propagates correctly.
        pack();

        // setDefaultSize reads the preferred sizes produced by the first pack. The second pack
        // applies the preferred size it fixes.
        setDefaultSize();
        pack();

        // Finalise the UI and make it visible, waiting for the user to
        // interact with the dialog.
        setLocationRelativeTo(fParentComponent);
        // The dialog is modal, so this call blocks until a button calls hide or the window is
        // closed.
        super.show();

        // Make sure it's completely gone when we return
        dispose();
    }

    public static <V> V showDialog(final String title, final String message, final Type type,
            final Map<String, V> buttons, final V result, final Component parentComponent) {
        // The default button is the first value in the map's iteration order. An empty map throws
        // NoSuchElementException.
        return showDialog(title, message, type.getIcon(), buttons, buttons.values().iterator()
                .next(), result, parentComponent);
    }

    public static <V> V showDialog(final String title, final String message, final Icon icon,
            final Map<String, V> buttons, final V defaultButton, final V result,
            final Component parentComponent) {
        try {
            // The dialog is built, shown and read on the EDT while the calling thread waits for
            // the value.
            return ThreadUtils.callOnEDT(new Callable<V>() {
                public V call() throws Exception {
                    final HTMLMessageDialog<V> dialog = new HTMLMessageDialog<V>(title, message,
                            icon, buttons, defaultButton, result, parentComponent);
                    dialog.show();
                    return dialog.getResult();
                }
            });
        } catch (InterruptedException e1) {
            // Interruption returns the cancel result and keeps the thread's interrupt status.
            Thread.currentThread().interrupt();
            return result;
        } catch (ExecutionException e1) {
            // A failure inside the dialog is passed on to the caller.
            Throwable cause = e1.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private void setDefaultSize() {
        DisplayMode displayMode = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDisplayMode();
        Container contentPane = getContentPane();

        // Preferred width capped at two thirds of the screen width. On a 1920x1080 screen the cap
        // is 1280.
        int width = Math.min(contentPane.getPreferredSize().width, 2 * displayMode.getWidth() / 3);
        // Full screen height gives room for the layout to report its real preferred height at this
        // width.
        contentPane.setSize(width, displayMode.getHeight());
        contentPane.validate();

        // Check how much vertical extra size fScrollPane will need for its horizontal scrollbar
        fScrollPane.setSize(-1, fScrollPane.getPreferredSize().height);
        int height = contentPane.getPreferredSize().height;
        JScrollBar hscroll = fScrollPane.getHorizontalScrollBar();
        // A visible horizontal scrollbar needs its own height added, so it does not take space
        // from the message.
        if (hscroll.isVisible()) {
            height += hscroll.getHeight();
        }
        // Height is capped at two thirds of the screen height, for example 720 on a 1080-high
        // screen. Anything taller scrolls.
        contentPane.setSize(width, Math.min(height, 2 * displayMode.getHeight() / 3));
        // Fixing the preferred size makes the following pack keep exactly these dimensions.
        contentPane.setPreferredSize(contentPane.getSize());
    }

    private void layoutUI(Icon icon) {
        JLabel iconLabel = new MJLabel(icon);
        iconLabel.setName("messageDialog.iconLabel");

        Container contentPane = getContentPane();

        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        GroupLayout.SequentialGroup hButtonGrp = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vButtonGrp = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

        for (Component button : fButtons) {
            // Each button is at least MINIMUM_BUTTON_SIZE wide and never grows past its preferred
            // width.
            hButtonGrp.addComponent(button, MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
            vButtonGrp.addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE);
        }

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(
                        layout.createParallelGroup().addComponent(iconLabel,
                                GroupLayout.Alignment.LEADING).addComponent(fScrollPane))
                .addGroup(vButtonGrp));

        layout.setHorizontalGroup(layout
                .createSequentialGroup()
                .addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addGroup(
                                        layout.createSequentialGroup().addComponent(iconLabel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                                fScrollPane)).addGroup(hButtonGrp)));
    }

    private static HTMLMessagePane createMessagePane(String message) {
        HTMLMessagePane textComponent = new HTMLMessagePane();
        // Wrapping starts off. setWrapping can switch it on before the dialog is shown.
        textComponent.setWrapping(false);
        textComponent.setText(message);
        textComponent.setName("messageDialog.editorPane");

        return textComponent;
    }

    private static JScrollPane createScrollPane(JComponent textComponent) {
        JScrollPane scrollPane = new MJScrollPane(textComponent);
        // The pane and viewport are transparent and have no border, so the message sits on the
        // dialog background.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        scrollPane.setName("messageDialog.scrollPane");

        return scrollPane;
    }

    private class MessageDialogFocusTraversalPolicy extends FocusTraversalPolicy {
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            // Focus cycles only among the buttons. indexOf gives -1 for any other component, so
            // forward traversal lands on the first button.
            int start = fButtons.indexOf(aComponent);
            int current = start + 1;
            if (current >= fButtons.size()) {
                current = 0;
            }
            return fButtons.get(current);
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            int start = fButtons.indexOf(aComponent);
            // From a component that is not a button, start is -1 and current is -2. That wraps
            // round to the last button.
            int current = start - 1;
            if (current < 0) {
                current = fButtons.size() - 1;
            }
            return fButtons.get(current);
        }

        public Component getFirstComponent(Container aContainer) {
            return fButtons.get(0);
        }

        public Component getLastComponent(Container aContainer) {
            return fButtons.get(fButtons.size() - 1);
        }

        public Component getDefaultComponent(Container aContainer) {
            return fDefaultButton;
        }
    }
}
