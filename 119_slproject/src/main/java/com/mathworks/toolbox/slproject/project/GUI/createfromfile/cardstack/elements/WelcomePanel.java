/*
 * Builds a welcome screen: a greeting, a short rule, instruction text and the task-card row, with
 * a separator and one button underneath whose click runs the caller's Runnable. The constructor
 * lays all of this out in one panel, names it and fixes its preferred size. getComponent returns
 * that panel, and dispose does nothing. Text comes from SlProjectResources keys, and sizes pass
 * through ResolutionUtils so they scale with resolution.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.elements;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.project.GUI.util.HeaderUtil;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectEditorPaneStyleSheetTransformer;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class WelcomePanel implements DisposableComponent {
    public static final String WELCOME_PANEL_NAME = "CreateFromFilesWelcomePanel";
    public static final String NEXT_BUTTON_NAME = "CreateFromFilesWelcomePanelNextButton";

    private final JPanel fMainPanel;

    /**
     * onClick is kept by the button's action and run each time the button fires.
     */
    public WelcomePanel(Runnable onClick) {
        fMainPanel = new MJPanel();
        layoutPanel(onClick);

        // Set name and preferred size for panel
        fMainPanel.setName(WELCOME_PANEL_NAME);
        // Preferred size is 500 by 280, scaled for resolution.
        fMainPanel.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(500), ResolutionUtils.scaleSize(280)));
    }

    private void layoutPanel(Runnable onClick) {
        GroupLayout layout = new GroupLayout(fMainPanel);
        fMainPanel.setLayout(layout);

        JComponent textPane = layoutInformation();
        // The same light grey is set as both foreground and background of the line above the
        // button.
        Color fSeparatorColor = new Color(217, 217, 217);
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setBackground(fSeparatorColor);
        separator.setForeground(fSeparatorColor);

        JComponent button = createNextButton(onClick);

        // The text block and separator take min 0 and max Short.MAX_VALUE, so they stretch to the
        // panel width. The button stays at its preferred size and is centred.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(textPane, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(separator, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // The text block may grow up to Integer.MAX_VALUE in height, while the button is held at
        // its preferred height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(textPane, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(separator)
                .addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Stacks greeting, rule, instruction text and task cards in one centred column. The column is
     * then wrapped in a GridBagLayout holder so it stays centred when the holder is larger than
     * it.
     */
    private JComponent layoutInformation() {
        // Text components
        HTMLMessagePane greetingText = new HTMLMessagePane(false);
        greetingText.setText(SlProjectResources.getString("interface.project.creationFromFolder.greeting"));
        greetingText.setFont(greetingText.getFont().deriveFont(Font.BOLD, ResolutionUtils.scaleSize(19)));
        greetingText.setFontColor(ProjectColor.getHeaderText());

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(Color.WHITE);
        separator.setBackground(ProjectColor.getHeaderText());
        // Explicitly set the separator to be 85px wide, but only ~1px high
        separator.setMaximumSize(new Dimension(ResolutionUtils.scaleSize(85), ResolutionUtils.scaleSize(1)));

        HTMLMessagePane mainText = new HTMLMessagePane(false);
        // The pane returned by transform is the one used from here on, so text and font are set on
        // it after reassignment.
        mainText = new ProjectEditorPaneStyleSheetTransformer<HTMLMessagePane>().transform(mainText);
        mainText.setText(SlProjectResources.getString("interface.project.creationFromFolder.mainInstructionText"));
        mainText.setFont(mainText.getFont().deriveFont(Font.PLAIN, ResolutionUtils.scaleSize(14)));
        mainText.setFontColor(ProjectColor.getHeaderText());

        // Task card layout
        JComponent taskCards = new TaskCardsPanel().getComponent();

        // Layout text components, separator, and task cards
        JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        panel.setBackground(Color.WHITE);
        layout.setAutoCreateGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(greetingText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(separator)
                .addComponent(mainText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(taskCards)
        );

        // Three scaled 10-pixel gaps set the space above the greeting, the rule and the
        // instruction text. The task cards follow with the automatic gap.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(ResolutionUtils.scaleSize(10))
                .addComponent(greetingText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(ResolutionUtils.scaleSize(10))
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(ResolutionUtils.scaleSize(10))
                .addComponent(mainText, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(taskCards, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // Center the content
        JPanel holder = new MJPanel(new GridBagLayout());
        holder.add(panel);
        holder.setBackground(Color.WHITE);

        return holder;
    }

    /**
     * Returns the padded wrapper from HeaderUtil.pad, so the caller lays out the padding while the
     * name stays on the inner button.
     */
    private JComponent createNextButton(Runnable onClick) {
        JButton button = new MJButton();
        button.setAction(new DefaultButtonAction(SlProjectResources.getString("interface.project.creation.setUpProject"), onClick));
        button.setName(NEXT_BUTTON_NAME);
        // Set after setAction, since an action can supply tooltip text when assigned; null leaves
        // the button with no tooltip.
        button.setToolTipText(null);

        return HeaderUtil.pad(button);
    }

    @Override
    public void dispose() {
        // Nothing to do
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    /**
     * Action labelled with the given name whose click simply runs the stored Runnable.
     */
    private static class DefaultButtonAction extends MJAbstractAction {
        private final Runnable fRunnable;

        DefaultButtonAction(String Name, Runnable onClick) {
            super(Name);
            fRunnable = onClick;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            fRunnable.run();
        }
    }
}
