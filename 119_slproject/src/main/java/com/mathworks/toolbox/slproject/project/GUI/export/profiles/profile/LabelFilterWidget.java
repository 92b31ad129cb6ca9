/*
 * A bordered chip that shows one label as "category: name" next to an icon, with a close button on
 * the right. Clicking the button runs the remover Runnable supplied by the owner; the chip does
 * not remove itself. Each chip takes its component name from the label's UUID, and chips sort by
 * their display text.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.CloseButton;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;

public class LabelFilterWidget extends ProjectUnshadedPanel implements Comparable<LabelFilterWidget> {
    public static final String CLOSE_NAME = "labelDelete"; 

    private final Label fLabel;
    private final Runnable fRemoveAction;

    public LabelFilterWidget(Label l, Runnable remover) {
        setName(getNameFor(l));
        fRemoveAction = remover;
        fLabel = l;

        final MJLabel name = new MJLabel();
        name.setIcon(SlProjectIcons.getIcon("icon.fileMetadataLabel")); 
        // The width of one space, measured with the current font, serves as the padding unit.
        final int spacer = new MJLabel(" ").getPreferredSize().width;
        // Pad the text with a space on each side
        name.setText(" " + getDisplayName(l) + " ");
        // Size of the square close button: text height plus two space widths. For example, a
        // height of 16 and a space width of 4 give 24.
        final int sideLength = name.getPreferredSize().height + (2 * spacer);

        setLayout(new BorderLayout());
        add(name, BorderLayout.WEST);
        add(createCloseControl(sideLength).getComponent(), BorderLayout.EAST);
        setBackground(ProjectViewTree.BACKGROUND_COLOR);
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        // Has to run after the children are added, because it grows the preferred size computed
        // from them by 4 pixels in each direction.
        updateSize();
    }

    public static String getNameFor(Label l) {
        // Derived from the UUID rather than the display name, so two labels with the same text
        // still get distinct component names.
        return "labelWidget" + l.getUUID(); 
    }

    private static String getDisplayName(Label l) {
        return l.getCategory().getName() + ": " + l.getName(); 
    }

    private void updateSize() {
        final Dimension dims = getPreferredSize();
        setPreferredSize(new Dimension(dims.width + 4, dims.height + 4));
    }

    private CloseButton createCloseControl(int sideLength) {
        final CloseButton close = new CloseButton(sideLength) {
            @Override
            protected void clickAction() {
                fRemoveAction.run();
            }
        };
        close.getComponent().setName(CLOSE_NAME);
        return close;
    }

    @Override
    public int compareTo(LabelFilterWidget that) {
        // Sorting is by the "category: name" text alone, so two different labels with identical
        // text compare as 0.
        return getDisplayName(this.fLabel).compareTo(getDisplayName(that.fLabel));
    }
}
