/*
 * Builds the white placeholder panel shown when there is no dependency graph: a centred analyze
 * button above a message label. The constructor creates the button and label before the layout,
 * because createGUI places those two components. Clicking the button hands a dependency analysis
 * to ProjectExecutor. If the analysis succeeds it asks the notifier to display; if it throws
 * ProjectException, the notifier's context handles it. setEnabled switches the button state and
 * the message together, and the class is annotated for EDT-only access.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel for displaying no dependency graph
 */
@ThreadCheck(access = OnlyEDT.class)
class NoGraphPanel implements ComponentBuilder {

        //////////
        // Constants
        private static final String NO_FILES = DependencyResources.getString("view.noFiles");
        /**
         * The label starts with NO_RESULTS, and setEnabled shows it when enabled; NO_FILES
         * replaces it when disabled.
         */
        private static final String NO_RESULTS = DependencyResources.getString("view.noResults");

        //////////
        // Fields
        private final DependencyManager fDependencyManager;
        private final ProjectViewNode.Notifier fNotifier;
        private final JComponent fButton;
        private final JLabel fLabel;
        private final JComponent fPanel;


        //////////
        // Constructor

        /**
         * Constructor
         * @param dependencyManager Dependency Manager
         * @param notifier Notifier
         */
        NoGraphPanel(DependencyManager dependencyManager, ProjectViewNode.Notifier notifier)
        {
                fDependencyManager = dependencyManager;
                fNotifier = notifier;

                // The button and label must be created before createGUI runs, since it adds
                // fButton and fLabel to the layout and would otherwise receive null components.
                fButton = createAnalyzeButton();
                fLabel = createInfoLabel();
                fPanel = createGUI();
        }


        //////////
        // Public methods

        /**
         * Enables the analysis button and changes the information message.
         * @param enabled If {@code true} directs user to 'analyze' otherwise
         * directs user to check any valid project files.
         */
        public void setEnabled(boolean enabled) {
                // The two states stay paired: true gives an enabled button with NO_RESULTS, and
                // false gives a disabled button with NO_FILES.
                fButton.setEnabled(enabled);
                fLabel.setText(enabled ? NO_RESULTS : NO_FILES);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JComponent getComponent() {
                // Returns the single panel built in the constructor, so every caller gets the same
                // instance.
                return fPanel;
        }


        //////////
        // Private helpers

        private JComponent createGUI()
        {
                JPanel panel = new MJPanel();
                panel.setBackground(Color.WHITE);

                GroupLayout layout = new GroupLayout(panel);
                panel.setLayout(layout);

                // The parallel group with CENTER alignment centres the button and label
                // horizontally.
                layout.setAutoCreateGaps(true);
                layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fButton)
                        .addComponent(fLabel)
                );
                // The gaps before and after (minimum 0, preferred 0, maximum Short.MAX_VALUE)
                // share any extra height equally, which keeps the button and label vertically
                // centred.
                layout.setVerticalGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(fButton)
                        .addComponent(fLabel)
                        .addGap(0, 0, Short.MAX_VALUE)
                );

                return panel;
        }

        private JComponent createAnalyzeButton()
        {
                JButton button = new MJButton(DependencyResources.getString("button.analyze"), IconEnumerationUtils.getIcon("run_ts_24.png"));
                // Fixed component names let the button and label be found by name, independent of
                // their localized text.
                button.setName("dependency.analyzeButton");
                button.addActionListener(new ActionListener()
                {
                        @Override
                        public void actionPerformed(final ActionEvent e)
                        {
                                // The listener only queues the analysis on ProjectExecutor, so
                                // actionPerformed returns without waiting for it.
                                ProjectExecutor.getInstance().execute(new Runnable()
                                {
                                        @Override
                                        public void run()
                                        {
                                                try
                                                {
                                                        fDependencyManager.analyze(RequestBuilder.newRequest());
                                                        // The display request is made only after analyze
                                                        // returns normally.
                                                        fNotifier.requestDisplay();
                                                } catch (ProjectException ex)
                                                {
                                                        // On failure the exception goes to the notifier's
                                                        // context and no display request is made.
                                                        fNotifier.getContext().handle(ex);
                                                }
                                        }
                                });
                        }
                });

                return button;
        }

        private static JLabel createInfoLabel()
        {
                // The label starts with NO_RESULTS, matching the enabled button, until setEnabled
                // changes both.
                JLabel label = new MJLabel(NO_RESULTS, SwingConstants.CENTER);
                label.setName("dependency.infoLabel");

                return label;
        }

}
