package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.cmlinkutils.widgets.cards.CardStackElement;
import com.mathworks.toolbox.slproject.project.GUI.projectui.StandardOverlayFooterPanel;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This panel encapsulates a {@link CardStackElement} and a group of buttons, {@link
 * CreateFromFilesButtonPanel}.  It contains a {@link StandardOverlayFooterPanel} so that
 * there can be a progress indicator to dominate the contents of this panel and the {@link
 * CardStackElement} when executing tasks in iteration panels and to prevent the user from
 * interacting with any controls until the task has completed execution.
 *
 */
public class CreateFromFilesButtonPanelEnclosure implements CardStackElement {

    private final CardStackElement fElement;

    private final JPanel fMainPanel;

    /**
     * The button panel becomes the footer of an overlay panel, so progress from the controller can
     * cover both the element and the buttons.
     */
    public CreateFromFilesButtonPanelEnclosure(final CardStackElement element,
                                               final CreateFromFilesButtonPanel buttonPanel,
                                               final ProgressController progressController) {

        fElement = element;
        final StandardOverlayFooterPanel overlayFooterPanel =
                new StandardOverlayFooterPanel(progressController, buttonPanel.getComponent());

        fMainPanel = new MJPanel();
        // The enclosure takes the wrapped element's name, so looking up the card by name finds
        // this panel.
        fMainPanel.setName(element.getName());

        layout(overlayFooterPanel);
    }

    private void layout(final StandardOverlayFooterPanel footerPanel) {
        final GroupLayout layout = new GroupLayout(fMainPanel);
        fMainPanel.setLayout(layout);

        final JComponent elementComponent = fElement.getComponent();
        // This replaces any border the element's component already had with the footer separator.
        elementComponent.setBorder(UIConstants.FOOTER_SEPARATOR);

        final JComponent footerComponent = footerPanel.getComponent();

        // The element and the footer share one column, both spanning the full width.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(elementComponent)
                .addComponent(footerComponent));

        // The footer is fixed at its preferred height, so all spare height goes to the element.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(elementComponent)
                .addComponent(footerComponent, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    @Override
    public String getName() {
        return fElement.getName();
    }

    /**
     * Only the wrapped element is disposed; the button panel and footer are left as they are.
     */
    @Override
    public void dispose() {
        fElement.dispose();
    }
}
