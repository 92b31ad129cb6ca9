/*
 * Builds the title bar of a project window: a coloured strip with a bold title on the left and a
 * close button on the right. The strip is inset by scaled padding and has a one-pixel trim line
 * along its bottom. The close button runs the given callback later on the event thread and is
 * hidden when no callback is given.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectColor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.CloseButton;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProjectWindowHeader implements ComponentBuilder {
    private final MJPanel fRoot;
    private final JLabel fHeaderLabel;

    ProjectWindowHeader(Runnable onClose) {
        final Color fHeaderColor = ProjectColor.getHeaderBackground();

        final CloseButton fCloseButton = createCloseButton(onClose);
        fHeaderLabel = new MJLabel();
        fHeaderLabel.setOpaque(false);
        fHeaderLabel.setForeground(ProjectColor.getHeaderText());
        fHeaderLabel.setName("WindowHeaderLabel");

        final JPanel fContent = new ProjectUnshadedPanel(new BorderLayout());

        fContent.add(fHeaderLabel, BorderLayout.WEST);
        fContent.add(fCloseButton.getComponent(), BorderLayout.EAST);
        fContent.setOpaque(true);
        fContent.setBackground(fHeaderColor);

        // The padding scales with screen resolution and is used as the gap on all four sides of
        // the strip in the layout below.
        int fPadding = ResolutionUtils.scaleSize(5);
        int fRowHeight = fCloseButton.getHeight();

        fRoot = new MJPanel();

        fRoot.setOpaque(false);

        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(fPadding)
                .addComponent(fContent)
                .addGap(fPadding));

        // The header row is fixed to the close button height plus a small margin
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(fPadding)
                .addComponent(fContent, fRowHeight + 2, fRowHeight + 2, fRowHeight + 2)
                .addGap(fPadding));

        fRoot.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ProjectColor.getHeaderTrim()));

    }

    /**
     * The instance initializer sets the normal, rollover and pressed icons. A click defers the
     * callback with invokeLater, so it runs after the current event is finished.
     */
    private CloseButton createCloseButton(final Runnable onClose) {
        final CloseButton button = new CloseButton() {
            {
                fButton.setIcon(SlProjectIcons.getIcon("icon.close"));
                fButton.setRolloverIcon(SlProjectIcons.getIcon("icon.close.hover"));
                fButton.setPressedIcon(SlProjectIcons.getIcon("icon.close.click"));
            }

            @Override
            protected void clickAction() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (onClose != null) {
                            onClose.run();
                        }
                    }
                });
            }
        };
        // With no callback there is nothing for a click to do, so the button is hidden.
        if (onClose == null) {
            button.getComponent().setVisible(false);
        }
        button.getComponent().setName("overlay.window.close");
        return button;
    }

    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * Wraps the title in HTML to make it bold, after removing ampersands, so "A & B" shows as "A
     * B". title must not be null.
     */
    public void setTitle(final String title) {
        fHeaderLabel.setText("<html><b>" + title.replace("&", "") + "</b></html>");
    }

}
