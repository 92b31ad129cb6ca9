/*
 * Supplies the control shown for a RootRefactoring: a message area, a hidden progress bar, a
 * details toggle, and the nested controls built for the root's refactorings. Details start
 * expanded when the root asks to show all updates or when any INFORMATION refactoring exists. Each
 * toggle also asks the interactor to collapse or expand the window. A task listener replaces the
 * message with a progress bar while the task runs and counts one step per refactoring event. It
 * switches the message to the success text, or to the error text with details expanded after a
 * failure, and shows the message again when the task finishes.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.ProgressPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine.NullEngineListener;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Builds the UI for a root refactoring.
 */
public class RootControlBuilder implements ControlBuilder<RootRefactoring> {
    @Override
    public Class<RootRefactoring> getType() {
        return RootRefactoring.class;
    }

    @Override
    public JComponent build(Engine.Task task, RootRefactoring root, Interactor interactor) {
        return new RootPanel(task, root, interactor).getComponent();
    }
    
    private static class RootPanel implements ComponentBuilder {
        /**
         * OPEN_ICON marks expanded details and CLOSE_ICON collapsed ones.
         */
        private static final Icon OPEN_ICON = IconEnumerationUtils.getIcon("navigate_open.png");
        private static final Icon CLOSE_ICON = IconEnumerationUtils.getIcon("navigate_close.png");

        private final Engine.Task fTask;
        private final RootRefactoring fRefactoring;
        private final Interactor fInteractor;
        private final JComponent fPanel = new MJPanel();
        private final InfoPanel fInfoPanel;
        private final ProgressPanel fProgressPanel;
        private final JButton fDetailsButton;
        private final JComponent fControls;
        
        private RootPanel(Engine.Task task, RootRefactoring root, Interactor interactor) {
            fTask = task;
            fRefactoring = root;
            fInteractor = interactor;

            // Starts as a warning with the root's description. The task listener later swaps both
            // icon and text.
            fInfoPanel = new InfoPanel(DialogIcon.WARNING_32x32.getIcon(), root.getDescription());
            // Its cancel callback cancels the task. It stays hidden until the task starts.
            fProgressPanel = new ProgressPanel(new Runnable() {
                @Override
                public void run() {
                    task.cancel();
                }
            });
            fProgressPanel.getComponent().setVisible(false);
            
            // Nested controls use the project-path and tree-table builders. If they produce no
            // children, the details button stays hidden.
            fControls = new RefactoringControlBuilder(new ProjectPathControlBuilder(), new GraphTreeTableBuilder()).build(task, root, interactor);
            fDetailsButton = createDetailsButton();
            
            // When details start expanded, the toggle is hidden, so they cannot be collapsed from
            // here.
            boolean details = root.isShowAllUpdates() || hasManualUpdates();
            fDetailsButton.setVisible(fControls.getComponentCount() > 0 && !details);
            // Also asks the interactor to minimise when details start hidden. The dialog's
            // StartableInteractor ignores that request until it is started.
            setControlsVisible(details);
            
            GroupLayout layout = new GroupLayout(fPanel);
            fPanel.setLayout(layout);
            layout.setHorizontalGroup(layout.createParallelGroup()
                    .addComponent(fInfoPanel.getComponent())
                    .addComponent(fProgressPanel.getComponent())
                    .addComponent(fDetailsButton)
                    .addComponent(fControls));
            // Only the nested controls stretch vertically, from zero up to unbounded height. The
            // other rows keep their preferred heights, with unrelated-style gaps around the
            // details button.
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addComponent(fInfoPanel.getComponent())
                    .addComponent(fProgressPanel.getComponent())
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(fDetailsButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(fControls, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
            
            addTaskListener(task, root);
        }

        @Override
        public JComponent getComponent() {
            return fPanel;
        }
        
        private JButton createDetailsButton() {
            MJButton button = new MJButton(OPEN_ICON);
            button.setName("refactor.details");

            MJToolBar.configureButton(button);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setControlsVisible(!fControls.isVisible());
                }
            });
            return button;
        }

        /**
         * Keeps visibility, icon, button text and window size in step. Hidden controls get
         * CLOSE_ICON and the show-details text, and the interactor is asked to minimise.
         */
        private void setControlsVisible(boolean value) {
            fControls.setVisible(value);
            fDetailsButton.setIcon(value ? OPEN_ICON : CLOSE_ICON);
            fDetailsButton.setText(value ? fRefactoring.getHideDetailsText() : fRefactoring.getShowDetailsText());
            fInteractor.setMinimized(!value);
        }
        
        /**
         * Returns true as soon as any INFORMATION refactoring is found, ending the walk. Otherwise
         * the walk descends into every node.
         */
        private boolean hasManualUpdates() {
            AtomicBoolean manual = new AtomicBoolean(false);
            Utils.traverse(fTask.getRefactoring(), new Utils.Operation() {
                @Override
                public MoveTo run(Refactoring root) {
                    if (root.getType() == Refactoring.Type.INFORMATION) {
                        manual.set(true);
                        return MoveTo.FINISH;
                    }
                    return MoveTo.CHILD;
                }
            });
            return manual.get();
        }
        
        /**
         * Progress total is one plus one for each enabled node the walk visits, descending into
         * every node. For example, three enabled nodes visited give 4.
         */
        private int getEnabledCount() {
            AtomicInteger count = new AtomicInteger(1);
            Utils.traverse(fTask.getRefactoring(), new Utils.Operation() {
                @Override
                public MoveTo run(Refactoring root) {
                    if (fTask.isEnabled(root)) {
                        count.incrementAndGet();
                    }
                    return MoveTo.CHILD;
                }
            });
            return count.get();
        }
        
        private void addTaskListener(Engine.Task task, RootRefactoring root) {
            // Progress counter shared by the listener's callbacks. It is reset at each start and
            // incremented by each posted refactoring update.
            AtomicInteger count = new AtomicInteger();
            task.add(new NullEngineListener() {
                @Override
                public void started() {
                    count.set(0);
                    // The total is computed on the thread delivering started, before the UI work
                    // is posted.
                    final int total = getEnabledCount();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fInfoPanel.getComponent().setVisible(false);
                            fProgressPanel.getComponent().setVisible(true);
                            fProgressPanel.start(total);
                            // The success text is set while the info panel is hidden. It appears
                            // once finished shows the panel again, unless error has replaced it
                            // first.
                            fInfoPanel.set(DialogIcon.INFO_32x32.getIcon(), root.getSuccessDescription(task));
                        }
                    });
                }

                @Override
                public void refactoring(Refactoring refactoring) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The counter is incremented inside the posted runnable, so displayed
                            // values follow the order the updates were posted.
                            fProgressPanel.setStatus(DependencyResources.getString("refactor.progress"), count.incrementAndGet());
                        }
                    });
                }

                @Override
                public void error(Refactoring refactoring, ProjectException e) {
                    // Only a failure of the root itself goes to the exception handler, and it does
                    // so on the calling thread. Any failure expands details and shows the error
                    // icon with the root's error text.
                    if (refactoring == root) {
                        ProjectExceptionHandler.handle(e, fPanel);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setControlsVisible(true);
                            fInfoPanel.set(DialogIcon.ERROR_32x32.getIcon(), root.getErrorDescription(task));
                        }
                    });
                }

                @Override
                public void finished() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Ends progress and shows the info panel again, now carrying the
                            // success or error message.
                            fProgressPanel.stop();
                            fInfoPanel.getComponent().setVisible(true);
                            fProgressPanel.getComponent().setVisible(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Icon beside an HTML message, both replaceable at any time through set().
     */
    private static class InfoPanel implements ComponentBuilder {
        private final JComponent fPanel = new MJPanel();
        private final JLabel fIcon = new MJLabel();
        private final HTMLMessagePane fLabel = new HTMLMessagePane();

        /**
         * Fills icon and text before building the layout. set() only updates the two child
         * components, so it works here and after display.
         */
        private InfoPanel(Icon icon, String text) {
            set(icon, text);
            fLabel.setName("refactor.root");

            GroupLayout layout = new GroupLayout(fPanel);
            fPanel.setLayout(layout);
            layout.setAutoCreateGaps(true);
            // The message may shrink to zero width or grow to fill the row. Its height stays at
            // preferred size, top-aligned with the icon.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addComponent(fIcon)
                    .addComponent(fLabel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
            layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(fIcon)
                    .addComponent(fLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        
        public void set(Icon icon, String text) {
            fIcon.setIcon(icon);
            fLabel.setText(text);
        }

        @Override
        public JComponent getComponent() {
            return fPanel;
        }
    }
}
