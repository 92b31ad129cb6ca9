/*
 * Builds and runs the wizard's single main frame. A root panel holds a card-layout content area in
 * the centre and a navigation area at the bottom, is wrapped in a scroll pane, and is sized from
 * its font. Pages are swapped in by name, and messages appear as modal option panes over the
 * frame. The close button and Escape both lead to cancel, which pauses background tasks and asks
 * for confirmation. It then either exits as CANCELLED or resumes the tasks. exit restores the UI
 * properties and disposes the frame before telling the exit handler the status.
 */
package com.mathworks.wizard.ui;

import com.google.inject.Inject;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;
import com.mathworks.wizard.ui.laf.UIProperties;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

final class WizardUIImpl implements WizardUI {
    /**
     * Font size in points that the design sizes below are scaled against.
     */
    static final float BASE_SIZE = 11f;

    /**
     * Design size in pixels at BASE_SIZE. The title bar height is taken off the height in
     * getFrameHeight.
     */
    static final int DEFAULT_FRAME_WIDTH = 635;
    static final int DEFAULT_FRAME_HEIGHT = 368;
    static final int DEFAULT_FRAME_TITLEBAR_HEIGHT = 23;

    /**
     * Resource bundle key whose value is the path of the frame icon image.
     */
    static final String ICON = "icon";

    private final ResourceBundle res;
    private final SwingComponentFactory scf;
    private final ExitHandler exitHandler;
    private final JPanel rootPanel;
    private final Container contentContainer;
    private final Container navigationContainer;
    private final JFrame frame;
    private final UIProperties uiProps;

    @Inject
    WizardUIImpl(JFrame frame, ResourceBundle rb, SwingComponentFactory scf, EscapeHandler escapeHandler, ExitHandler exitHandler, UIProperties uiProps) {
        this.res = rb;
        this.scf = scf;
        this.exitHandler = exitHandler;
        this.uiProps = uiProps;
        // Runs before any panel is created. exit calls undo to reverse it.
        this.uiProps.initialize();

        // Create root panel, with content and navigation sub-panels
        rootPanel = this.scf .createPanel();
        // CardLayout lets pages be shown by name, and a page that has been added once stays in the
        // container.
        contentContainer = this.scf .createPanel(new CardLayout());
        rootPanel.add(contentContainer, BorderLayout.CENTER);
        navigationContainer = this.scf .createPanel(new CardLayout());
        rootPanel.add(navigationContainer, BorderLayout.SOUTH);

        this.frame = frame;
        // setUpFrame packs the frame, which makes it displayable. This step must come before
        // sizeAndPosition, which reads the frame insets.
        setUpFrame(escapeHandler);
        setUpIcon();
        sizeAndPosition();
    }

    private void setUpFrame(EscapeHandler escapeHandler) {
        frame.pack();
        // The close button does nothing by itself. The listener below runs cancel instead, and
        // only exit disposes the frame.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setUpEscapeKey(escapeHandler);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent winEvt) {
                cancel();
                super.windowClosing(winEvt);
            }
        });
        // Applies the policy that skips components marked to be always skipped.
        frame.setFocusTraversalPolicy(new FocusTraversalPolicyImpl());
        frame.setName(WizardComponentName.WIZARD_FRAME.toString());
    }

    private void setUpEscapeKey(EscapeHandler escapeHandler) {
        // The JFrame serves both as the root pane container that holds the Escape binding and as
        // the window whose listeners it notifies.
        escapeHandler.setUpEscapeKey(frame, frame);
    }

    /**
     * A panel is added only the first time it is seen, under the key given then. Later calls just
     * show the card by name, so a panel keeps its first key.
     */
    public void setContentPanel(JPanel panel, String namekey) {
        final Container container = contentContainer;
        CardLayout layout = (CardLayout) container.getLayout();
        addPanelToLayoutAndContainerIfNeeded(panel, namekey, layout, container);
        layout.show(container, namekey);
    }

    private static void addPanelToLayoutAndContainerIfNeeded(JPanel child, String namekey, CardLayout layout, Container container) {
        if (!isPanelInContainer(child, container)) {
            addPanelToLayoutAndContainer(child, namekey, layout, container);
        }
    }

    private static boolean isPanelInContainer(JPanel panel, Container container) {
        // The check is a linear scan of the container's current children, using equals.
        List<Component> components = Arrays.asList(container.getComponents());
        return components.contains(panel);
    }

    private static void addPanelToLayoutAndContainer(JPanel panel, String namekey, CardLayout layout, Container container) {
        layout.addLayoutComponent(panel, namekey);
        container.add(panel, namekey);
    }

    /**
     * The old navigation panel is replaced completely by a fresh single-card layout. The given
     * button becomes the root pane's default button, so Enter triggers it.
     */
    public void setNavigationPanel(JPanel navPanel, JButton button) {
        Container container = navigationContainer;
        container.removeAll();
        CardLayout layout = new CardLayout();
        container.setLayout(layout);
        addPanelToLayoutAndContainer(navPanel, "Navigation Panel", layout, container);
        layout.show(container, "Navigation Panel");
        frame.getRootPane().setDefaultButton(button);
    }

    public void setAccessibleName(String nameKey) {
        // When the bundle has no such key, the key text itself is used as the name.
        frame.getAccessibleContext().setAccessibleName(res.containsKey(nameKey) ? res.getString(nameKey) : nameKey);
    }

    public void setVisible(boolean b) {
        frame.setVisible(b);
    }

    public void setTitleKey(String key) {
        frame.setTitle(res.containsKey(key) ? res.getString(key) : key);
    }

    /**
     * Only tasks whose pause() returned true are remembered, so only those are resumed when the
     * user says No. For example, if two of three tasks pause, only those two are resumed. The
     * window listener calls this with no tasks.
     */
    public void cancel(BackgroundTask... bkgndTasks) {
        // ResourceBundle.getString throws MissingResourceException if these keys are absent.
        String title = res.getString("cancel.title");
        String text = res.getString("cancel.text");

        Collection<BackgroundTask> pausedTasks = new ArrayList<BackgroundTask>();
        for (BackgroundTask bkgndTask : bkgndTasks) {
            if (bkgndTask.pause()) {
                pausedTasks.add(bkgndTask);
            }
        }

        if (getResponseToYesNoQuestion(title, text)) {
            exit(ExitStatus.CANCELLED);
        } else {
            for (BackgroundTask pausedTask : pausedTasks) {
                pausedTask.resume();
            }
        }
    }

    public void exit() {
        exit(ExitStatus.SUCCESS);
    }

    private void exit(ExitStatus status) {
        // Order matters: hide, restore UI properties, dispose, then report: SUCCESS from Finish,
        // CANCELLED from a confirmed cancel.
        setVisible(false);
        this.uiProps.undo();
        frame.dispose();
        this.exitHandler.exit(status);
    }

    public void showErrorMessage(String titleKey, String textKey) {
        JOptionPane optionPane = scf.createOptionPane(textKey, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, WizardComponentName.ERROR_TEXT_PANE);
        createAndShowDialog(titleKey, optionPane, WizardComponentName.ERROR_DIALOG);
    }

    /**
     * The option pane is moved into a scroll pane inside a resizable dialog, so long messages can
     * scroll. The dialog centres on the screen when the frame is iconified, and on the frame
     * otherwise. Because it is modal, setVisible blocks until the dialog closes, which lets
     * callers read the option pane's value right afterwards.
     */
    private void createAndShowDialog(String titleKey, JOptionPane optionPane, WizardComponentName dialogName) {
        JDialog dialog = optionPane.createDialog(frame, titleKey);
        dialog.setName(dialogName.toString());
        dialog.setResizable(true);
        JScrollPane scrollPane = new JScrollPane(optionPane);
        scrollPane.setBorder(null);
        dialog.setContentPane(scrollPane);
        dialog.pack();
        if (frame.getState() == JFrame.ICONIFIED) {
            dialog.setLocationRelativeTo(null);
        } else {
            dialog.setLocationRelativeTo(frame);
        }
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    public boolean getResponseToYesNoQuestion(String titleKey, String textKey) {
        JOptionPane optionPane = scf.createOptionPane(textKey, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
                WizardComponentName.QUESTION_TEXT_PANE);
        createAndShowDialog(titleKey, optionPane, WizardComponentName.QUESTION_DIALOG);
        Object selectedValue = optionPane.getValue();
        // Closing the dialog without choosing leaves a value that is not YES_OPTION, so it counts
        // as No.
        return Integer.valueOf(JOptionPane.YES_OPTION).equals(selectedValue);
    }

    /**
     * Off the event dispatch thread, the title change is queued and happens later, not before this
     * method returns.
     */
    public void setTitle(String title) {
        Runnable titleSetter = new TitleSetter(title);
        boolean isEDT = SwingUtilities.isEventDispatchThread();
        if (isEDT) {
            // Already on the event dispatch thread: set the title directly
            titleSetter.run();
        } else {
            SwingUtilities.invokeLater(titleSetter);
        }
    }

    /**
     * Holds the title to set when it runs on the event dispatch thread.
     */
    private class TitleSetter implements Runnable {
        private String value;

        TitleSetter(String value) {
            this.value = value;
        }

        public void run() {
            frame.setTitle(value);
        }
    }

    public void showWarningMessage(String titleKey, String textKey) {
        JOptionPane optionPane = scf.createOptionPane(textKey, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, WizardComponentName.WARNING_TEXT_PANE);
        createAndShowDialog(titleKey, optionPane, WizardComponentName.WARNING_DIALOG);
    }

    private void setUpIcon() {
        // Reads the icon path from the bundle, and the component factory turns it into the frame's
        // icon image.
        String imagePath = res.getString(ICON);
        Image iconImage = scf.createImage(imagePath);
        frame.setIconImage(iconImage);
    }

    /**
     * Computes the frame size from the design size scaled by the root panel font, clamps it to the
     * screen, and applies it through the root panel's preferred size. For example, a 13pt font
     * gives 635*13/11 = 750 wide and 368*13/11 = 434 high. With insets of top 23, sides 4 and
     * bottom 4, the frame comes to 758 by 434+27-23 = 438, and the panel to 750 by 411.
     */
    private void sizeAndPosition() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = screen.height;
        int screenWidth = screen.width;

        Insets insets = frame.getInsets();

        int frameWidth = getFrameWidth(insets);
        int frameHeight = getFrameHeight(insets);

        // For small displays we don't want to go larger than the available screen area
        if (screenHeight < frameHeight) {
            frameHeight = screenHeight;
        }
        if (screenWidth < frameWidth) {
            frameWidth = screenWidth;
        }

        // Content larger than the clamped frame size can scroll instead of being cut off.
        JScrollPane scrollPane = new JScrollPane(rootPanel);
        scrollPane.setBorder(null);
        frame.add(scrollPane, BorderLayout.CENTER);

        // Taking the insets off the outer size means that pack produces a frame of roughly the
        // computed outer size.
        Dimension panelDimension = new Dimension(frameWidth - insets.left - insets.right, frameHeight - insets.top - insets.bottom);
        rootPanel.setPreferredSize(panelDimension);

        frame.pack();

        frame.setLocationRelativeTo(null); // Put the frame in the center of the screen

    }

    private int getFrameWidth(Insets insets) {
        return getDPIFriendlySize(DEFAULT_FRAME_WIDTH, this.rootPanel.getFont()) + insets.left + insets.right;
    }

    private int getFrameHeight(Insets insets) {
        // The title bar height is subtracted, so the design height is reduced by 23 before the
        // insets are added.
        return getDPIFriendlySize(DEFAULT_FRAME_HEIGHT, this.rootPanel.getFont()) + insets.top + insets.bottom - DEFAULT_FRAME_TITLEBAR_HEIGHT;
    }

    private static int getDPIFriendlySize(int designSize, Font baseFont) {
        float sizeModifier = baseFont.getSize2D() / BASE_SIZE;
        // intValue truncates toward zero, so 750.45 becomes 750.
        return Float.valueOf(designSize * sizeModifier).intValue();
    }

}
