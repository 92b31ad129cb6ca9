/*
 * Builds a scrollable panel that shows a bold check title above its description and a link to its
 * help. displayExplanationFor fills both parts from a CheckForOptionItem, and clear empties them.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A scrollable explanation of the upgrade option including link to documentation
 */
public class OptionExplanationWidget implements ComponentBuilder {

    private final JComponent fPane;
    private final JLabel fTitle;
    private final HTMLMessagePane fDescriptionWithLink;

    public OptionExplanationWidget(final String name) {
        fPane = new ScrollableJPanel();
        fTitle = new MJLabel();
        fDescriptionWithLink = new HTMLMessagePane(false);

        final GroupLayout layout = new GroupLayout(fPane);
        fPane.setLayout(layout);

        // The panel and title get predictable component names based on the caller's name, such as
        // name + ".title".
        fPane.setName(name);

        fTitle.setName(name + ".title");

        // basic group layout title over the description
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(fTitle, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(fDescriptionWithLink, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
        // Title on top and description below, each at its preferred height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(fTitle)
                .addComponent(fDescriptionWithLink));
    }

    @Override
    public JComponent getComponent() {
        return fPane;
    }

    /**
     * Display the Check explanation within the GUI , includes context sensitive help link
     */
    public void displayExplanationFor(CheckForOptionItem checkForOptionItem) {
        fTitle.setText(checkForOptionItem.getName());
        // deriveFont works on the label's current font, so calling this again keeps it bold; clear
        // doesn't reset the font either.
        fTitle.setFont(fTitle.getFont().deriveFont(Font.BOLD));

        // The pane text is the check's description followed by an anchor whose href is the check's
        // help hook and whose text is the localized "learn more" string.
        fDescriptionWithLink.setText(checkForOptionItem.getCheck().getDescription() +
                "<html><a href=\"" + checkForOptionItem.getCheck().getHelpHook() + "\">" +
                SlProjectResources.getUpgradeString("project.upgrade.options.learnMore") +
                "</a></html>");
    }

    /**
     * Empty the explanation in the pane
     */
    public void clear() {
        // Empties both parts; the panel keeps its layout and the title keeps its bold font.
        fTitle.setText("");
        fDescriptionWithLink.setText("");
    }
}
