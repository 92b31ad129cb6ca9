/*
 * Draws a text-only toggle button that, when clicked, points the project tree at a given file list
 * provider. Selected buttons are bold and blue, hovered ones blue with a thin underline. Clicking
 * a button that is already selected does nothing. Selection follows the tree's active provider
 * through updateState, and the label can carry a file count.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.prefilters;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicButtonUI;

public class FilterButton extends AbstractButton {
    private final String fKey;
    private final ProjectHierarchyTreeView fTreeView;
    private final FileListProvider fFileListProvider;

    private boolean fHoverActive;
    // Set when the button is pressed while already selected, so the click does not re-apply the provider.
    private boolean fDisableClick = false;

    private Font fSelectedFont;
    private Font fUnselectedFont;

    public FilterButton(final String resourceKey, final FileListProvider fileListProvider, final ProjectHierarchyTreeView treeView) {
        // A toggle model keeps the button selected after the click, unlike the default button
        // model.
        super.setModel(new JToggleButton.ToggleButtonModel());
        super.setUI(new FilterButtonUI());
        super.setRolloverEnabled(true);
        fKey = resourceKey;
        fHoverActive = false;

        fTreeView = treeView;
        fFileListProvider = fileListProvider;
        displayCount(null);
        setName(resourceKey);

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // fDisableClick is set in mousePressed before this action fires, so an
                // already-selected button does not re-apply its provider.
                if (!fDisableClick) {
                    treeView.setFileListProvider(fileListProvider);
                }
            }
        });
        handleMouseEvents();
        setBorder(BorderFactory.createEmptyBorder());
        setFont(getFont());
    }

    private void handleMouseEvents() {
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Records the selection state before the click toggles it.
                fDisableClick = isSelected();
                super.mousePressed(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                fHoverActive = true;
            }

            @Override
            public void mouseExited(MouseEvent e) {
                fHoverActive = false;
            }
        });
    }

    /**
     * Derives bold and plain variants from each new font so that setSelected can switch between
     * them.
     */
    public void setFont(Font font) {
        fSelectedFont = font.deriveFont(Font.BOLD);
        fUnselectedFont = font.deriveFont(Font.PLAIN);
        super.setFont(font);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void updateState() {
        // Matches on the provider's class, not the instance, so any provider of the same type as
        // this button's marks it selected.
        boolean selected = fTreeView.getFileSystem().getProvider().getClass().equals(fFileListProvider.getClass());
        setSelected(selected);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void displayCount(final Integer filesCount) {
        // Label is the resource text plus an optional count. A count of 12 appends " (12)", and
        // null leaves the bare text.
        setText(SlProjectResources.getString(fKey) + (filesCount == null ? "" : " (" + filesCount + ")"));
    }

    public void setSelected(boolean b) {
        super.setSelected(b);
        // Bold for the selected button, plain for the others.
        setFont(b ? fSelectedFont : fUnselectedFont);
    }

    private static class FilterButtonUI extends BasicButtonUI {
        private static Color BLUE = new Color(40, 80, 241);

        protected void paintButtonPressed(Graphics g, AbstractButton b) {
            // Unselected buttons shift down one scaled pixel while pressed, giving a pressed look.
            // Selected buttons stay put.
            if (!isSelected(b)) {
                g.translate(0, ResolutionUtils.scaleSize(1));
            }
            super.paintButtonPressed(g, b);

        }

        protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
            // Blue when selected or hovered, black otherwise. The foreground is set on each paint,
            // so the colour always follows the current state.
            b.setForeground(isSelected(b) || hasHover(b) ? BLUE : Color.BLACK);
            super.paintText(g, b, textRect, text);
            // Hovered, unselected buttons get a one-pixel-tall rectangle as an underline at the
            // text rectangle's width.
            if (hasHover(b) && !isSelected(b)) {
                g.drawRect(textRect.x,
                    textRect.height - 1,
                    textRect.width,
                    1);
            }
        }

        /**
         * Returns false for any component that is not a FilterButton.
         */
        private boolean hasHover(JComponent b) {
            return (b instanceof FilterButton) && (((FilterButton) b).fHoverActive);
        }

        private boolean isSelected(JComponent b) {
            return (b instanceof FilterButton) && ((FilterButton) b).isSelected();
        }
    }

}
