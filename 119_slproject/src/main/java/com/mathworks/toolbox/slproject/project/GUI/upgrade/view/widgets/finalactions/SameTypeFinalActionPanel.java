/*
 * Lays out one group of final actions: a warning icon beside a wrapped HTML description, with the
 * action component below. The description pane always takes the panel's background and is
 * non-opaque, so it blends with the panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class SameTypeFinalActionPanel implements ComponentBuilder {

    /* UI with the final actions of one type */

    private final JPanel fPane = new MJPanel();

    /* Builds the pane with a warning icon and the common description on top,
     followed by the component holding the actions of that type. */
    public SameTypeFinalActionPanel(JComponent content, String commonDescription) {
        GroupLayout layout = new GroupLayout(fPane);
        fPane.setLayout(layout);
        layout.setAutoCreateGaps(true);
        fPane.setBorder(null);

        JComponent description = createCommonDescription(commonDescription);
        JLabel icon = new JLabel(HTMLMessageDialog.Type.WARNING.getIcon());

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(icon, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(description))
                .addComponent(content));

        // Icon and description are pinned to preferred height and centred against each other. The
        // trailing gap from 0 to Short.MAX_VALUE absorbs any extra height, so the content stays at
        // the top rather than stretching.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(icon, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(description, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(content, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE));
    }

    @Override
    public JComponent getComponent() {
        return fPane;
    }

    private JComponent createCommonDescription(String commonDescription) {
        HTMLMessagePane pane = new HTMLMessagePane(false) {
            @Override
            public void setBackground(Color aColor) {
                // Ignores aColor and uses fPane's background, so no setBackground call can give
                // the description its own colour. fPane is already set here, because field
                // initialisers run before the constructor body that calls this method.
                super.setBackground(SameTypeFinalActionPanel.this.fPane.getBackground());
            }
        };

        pane.setText(commonDescription);
        pane.setWrapping(true);
        // Together with the override above, this lets the panel show through behind the
        // description text.
        pane.setOpaque(false);

        return pane;
    }
}
