/*
 * Builds the welcome page: a centered title, a short rule, instructions and a row of task cards in
 * a vertically scrolling area, placed over a separator and a row of caller-supplied components.
 * The title and instruction panes are created by field initializers, which run before the
 * constructor body, so createPanel can place them. The constructor sets the title text and both
 * fonts; the instruction text stays empty until setInstruction is called. setTitle and
 * setInstruction change text after layout and revalidate the panel, and dispose disposes only what
 * was registered with addDisposable.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectEditorPaneStyleSheetTransformer;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

@ThreadCheck(access = OnlyEDT.class)
public class WelcomePanel implements DisposableComponent {

    public static final String WELCOME_PANEL_NAME = "CreateFromFilesWelcomePanel";
    private final JComponent fMainPanel;
    /**
     * Filled only through addDisposable; nothing in the constructor adds to it.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
    /**
     * Initialized before the constructor body runs, which createPanel relies on when
     * layoutInformation adds these panes to the header.
     */
    private final HTMLMessagePane fTitle = createMessagePage();
    private final HTMLMessagePane fInstructions = createMessagePage();

    public WelcomePanel(TaskCardsPanelBuilder taskPanel, Collection<JComponent> buttons) {
        fTitle.setText(SlProjectResources.getString("interface.project.creationFromFolder.greeting"));
        // The title is bold at 19 points, scaled, against plain 14 points for the instructions.
        fTitle.setFont(fTitle.getFont().deriveFont(Font.BOLD, ResolutionUtils.scaleSize(19)));
        fTitle.setFontColor(ProjectColor.getHeaderText());

        fInstructions.setFont(fInstructions.getFont().deriveFont(Font.PLAIN, ResolutionUtils.scaleSize(14)));
        fInstructions.setFontColor(ProjectColor.getHeaderText());
        fMainPanel = createPanel(taskPanel, buttons);
    }
    
    public WelcomePanel setTitle(String title) {
        fTitle.setText(title);
        // revalidate marks the layout invalid, so the header resizes to fit the new text on a
        // later layout pass.
        fMainPanel.revalidate();
        return this;
    }
    
    public WelcomePanel setInstruction(String instruction) {
        fInstructions.setText(instruction);
        fMainPanel.revalidate();
        // Calling validate after revalidate lays the panel out at once instead of waiting for the
        // queued pass.
        fMainPanel.validate();
        return this;
    }
    
    public WelcomePanel addDisposable(Disposable disposable) {
        fDisposables.add(disposable);
        return this;
    }
    
    private JComponent createPanel(TaskCardsPanelBuilder taskPanelBuilder, Collection<JComponent> buttons) {

        final JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
       
        // Building the information area calls taskPanelBuilder.getComponent, so the task cards
        // must already be added to the builder before this constructor runs.
        JComponent taskPanel = layoutInformation(taskPanelBuilder);
        JComponent buttonPanel = layoutButtons(buttons);

        final Color headerLineColor = new Color(217, 217, 217);
        JSeparator headerBottomLine = new JSeparator(SwingConstants.HORIZONTAL);
        // The separator uses the same color for both background and foreground.
        headerBottomLine.setBackground(headerLineColor);
        headerBottomLine.setForeground(headerLineColor);
        
        // note: maybe add some spacing (above the buttons) from the dialog border
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.CENTER)
                                            .addComponent(taskPanel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                            .addComponent(headerBottomLine, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                            .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        
        // Vertically, only the information area can grow, from 0 up to Short.MAX_VALUE, while the
        // separator and button row stay at preferred height, so resizing changes only the
        // scrolling area. Horizontally, the area and the separator stretch, while the buttons keep
        // their preferred width and stay centered.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                            .addComponent(taskPanel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                            .addComponent(headerBottomLine, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
       
        panel.setName(WELCOME_PANEL_NAME);
        // 500 by 300, scaled, is the preferred size before any window resizing.
        panel.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(500), ResolutionUtils.scaleSize(300)));
        return panel;
    }

    private JComponent layoutInformation(TaskCardsPanelBuilder taskPanel) {
        final JSeparator headerBottomLine = new JSeparator(SwingConstants.HORIZONTAL);
        headerBottomLine.setForeground(Color.WHITE);
        headerBottomLine.setBackground(ProjectColor.getHeaderText());
        
        final JComponent taskPanelComponent = taskPanel.getComponent();

        JPanel headerPanel = new MJPanel();
        GroupLayout layout = new GroupLayout(headerPanel);

        headerPanel.setLayout(layout);
        headerPanel.setBackground(Color.WHITE);
        layout.setAutoCreateGaps(true);
        // Flexible gaps from 0 to Short.MAX_VALUE on both sides center the column, and the short
        // rule is capped at 85 scaled pixels wide.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addGroup(layout.createParallelGroup(Alignment.CENTER)
                                            .addComponent(fTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(headerBottomLine, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, ResolutionUtils.scaleSize(85))
                                            .addComponent(fInstructions, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(taskPanelComponent))
                                        .addGap(0, 0, Short.MAX_VALUE));
        
        // Fixed 10-pixel scaled gaps separate the title, the rule and the instructions; the task
        // row follows at the automatic gap.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                        .addGap(ResolutionUtils.scaleSize(10))
                                        .addComponent(fTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(ResolutionUtils.scaleSize(10))
                                        .addComponent(headerBottomLine, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(ResolutionUtils.scaleSize(10))
                                        .addComponent(fInstructions, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(taskPanelComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        
        // Horizontal scrolling is disabled, so when the area is smaller than its content only a
        // vertical bar appears.
        JScrollPane scrollPane = new MJScrollPane(headerPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        return scrollPane;
    }

    private JComponent layoutButtons(Collection<JComponent> buttons) {
        JPanel buttonPanel = new MJPanel();
        GroupLayout layout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);

        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(Alignment.CENTER);
        // Each component is followed by an unrelated-size preferred gap, and all are centered
        // vertically in one row. An empty collection gives empty groups.
        for (JComponent button : buttons) {
            hGroup
                    .addComponent(button)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
            vGroup.addComponent(button);
        }
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        return buttonPanel;
    }

    public void dispose() {
        // Only the registered Disposables are disposed, in the order they were added.
        fDisposables.forEach(Disposable::dispose);
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }
    
    private static HTMLMessagePane createMessagePage() {
        // The pane is passed through ProjectEditorPaneStyleSheetTransformer, and the transformed
        // pane is returned, so both text panes share that styling.
        final HTMLMessagePane metadataEditorPane = new HTMLMessagePane(false);
        final ProjectEditorPaneStyleSheetTransformer<HTMLMessagePane> transformer = new ProjectEditorPaneStyleSheetTransformer<HTMLMessagePane>();
        return transformer.transform(metadataEditorPane);
    }
}
