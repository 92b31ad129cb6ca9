/*
 * Wraps one disposable component in a panel that puts it above a footer row of dialog buttons, for
 * a card that needs the whole area above the footer. The constructor builds a
 * StandardOverlayFooterPanel from the buttons and the progress controller. layout then stacks the
 * element over that footer, and the resulting panel is kept for getComponent. Disposing reaches
 * only the wrapped element, not the footer.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.projectui.StandardOverlayFooterPanel;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/*
 * a rectangle with a button panel on the bottom and a single element above
 * it for when that element needs everything
 */
@ThreadCheck(access = OnlyEDT.class)
public class CreateFromFilesButtonPanelEnclosure implements DisposableComponent {
    /**
     * Kept so that dispose can pass through to the wrapped element.
     */
    private final DisposableComponent fElement;
    private final JPanel fMainPanel;
    
    public CreateFromFilesButtonPanelEnclosure(DisposableComponent elt, ProgressController controller, JButton... buttons) {
        StandardOverlayFooterPanel fBPanel = new StandardOverlayFooterPanel(controller, ButtonLayouts.createPanelForDialogBottom(buttons));
        fElement = elt;
        fMainPanel = layout(elt, fBPanel);
    }
    
    private static JPanel layout(DisposableComponent elt, StandardOverlayFooterPanel bPanel) {
        JPanel mainPanel = new MJPanel();
        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        
        JComponent jElement = elt.getComponent();
        // This changes the wrapped element's own component: its border is replaced by the footer
        // separator.
        jElement.setBorder(UIConstants.FOOTER_SEPARATOR);
        JComponent jButtonPanel = bPanel.getComponent();
        
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(jElement).addComponent(jButtonPanel));
        // The button row is pinned to its preferred height while the element has no such bound, so
        // any extra height goes to the element. Horizontally, both sit in one parallel group and
        // span the same width.
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(jElement).addComponent(jButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        
        return mainPanel;
    }
    
    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    @Override
    public void dispose() {
        fElement.dispose();
    }
}
