package com.mathworks.mlwidgets.html;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.LightButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * <p/>
 * CommandInfoPanel is a panel which allows a user to
 * see  more information about a given command that may pose a security risk. It is shown
 * using a piece of text which can be expanded, revealing the hidden text panel.
 */
public class CommandInfoPanel extends MJPanel {


    private static final Color WARNING_MESSAGE_COLOR = Color.decode("#002A90");
    private static final String WARNING_MESSAGE = HTMLUtils.sRes.getString("alert.security_warning");
    private static final String CONFIRM_MESSAGE = HTMLUtils.sRes.getString("alert.security_warning_confirm");
    private final MJPanel fTopPanel;
    private final MoreInfoButton fMoreInfoButton;
    private final MJPanel fTextPanel;

    /**
     * Create a new CommandInfoPanel with aWarning message and more information text
     *
     * @param moreInfo more information
     */
    public CommandInfoPanel(String moreInfo) {

        final FormLayout topPanelLayout = new FormLayout("left:pref:grow", "pref, 4dlu, pref");
        // Grouping rows 1 and 3 gives the warning and confirm rows equal height. Row 2 is the 4dlu
        // gap.
        topPanelLayout.setRowGroups(new int[][]{{1, 3}});
        CellConstraints cc = new CellConstraints();

        fTopPanel = new MJPanel(topPanelLayout);
        MJMultilineLabel warningLabel = new MJMultilineLabel(WARNING_MESSAGE);
        warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD, 15.0f));
        warningLabel.setForeground(WARNING_MESSAGE_COLOR);

        MJLabel confirm = new MJLabel(CONFIRM_MESSAGE);
        fTopPanel.add(warningLabel, cc.xy(1, 1));
        fTopPanel.add(confirm, cc.xy(1, 3));

        fMoreInfoButton = new MoreInfoButton();

        JTextArea fMoreInfoText = new JTextArea(moreInfo);
        fMoreInfoText.setRows(4);
        fMoreInfoText.setLineWrap(true);
        fMoreInfoText.setWrapStyleWord(true);
        fMoreInfoText.setEditable(false);
        // The vertical bar is always shown and the horizontal bar never is. With line wrapping on,
        // long text scrolls only vertically within the 4 visible rows.
        JScrollPane fMoreInfoScrollPane = new JScrollPane(fMoreInfoText, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        final FormLayout layout = new FormLayout("fill:pref:grow", "pref:grow");
        fTextPanel = new MJPanel(layout);
        final CellConstraints textPanelCc = new CellConstraints();
        fTextPanel.add(fMoreInfoScrollPane, textPanelCc.xy(1, 1));

        doMyLayout();
    }


    private void doMyLayout() {
        MJPanel panel = this;
        // Rows 1, 3 and 5 hold the warning panel, the toggle button and the details panel. Rows 2
        // and 4 are 10dlu gaps.
        final FormLayout layout = new FormLayout("fill:pref:grow", "pref, 10dlu, pref, 10dlu, pref");
        final CellConstraints cc = new CellConstraints();
        panel.setLayout(layout);
        panel.add(fTopPanel, cc.xy(1, 1));
        panel.add(fMoreInfoButton, cc.xy(1, 3));
        panel.add(fTextPanel, cc.xy(1, 5));
        // Hides the details at first, because the button is created closed.
        resetBottomVisibility();
    }


    /**
     * The MoreInfoButton constructor calls this through setOpen before fMoreInfoButton and
     * fTextPanel are assigned. The null checks make that first call do nothing.
     */
    private void resetBottomVisibility() {

        if (fTextPanel != null && fMoreInfoButton != null) {
            fTextPanel.setVisible(fMoreInfoButton.isOpen());
            revalidate();
            // Packing happens only once the panel is on screen, so the top-level window resizes to
            // fit the shown or hidden details.
            if (isShowing()) {
                Container topLevel = getTopLevelAncestor();
                if (topLevel != null && topLevel instanceof Window) {
                    ((Window) topLevel).pack();
                }

                repaint();
            }
        }

    }


    /* Class that shows/hides the fTextPanel (and its contents) when clicked */
    public class MoreInfoButton extends LightButton {

        boolean open;

        /**
         * Create a new MoreInfoButton
         */
        public MoreInfoButton() {
            setOpen(false);

            MJAbstractAction action = new MJAbstractAction(HTMLUtils.sRes.getString("alert.security_warning_command_details")) {
                public void actionPerformed(ActionEvent event) {
                    handleClick();
                }
            };
            // open is always false at this point, so the action always starts with the closed
            // arrow.
            action.setButtonOnlyIcon(open ? MiscellaneousIcon.OPEN_ARROW.getIcon() : MiscellaneousIcon.CLOSE_ARROW.getIcon());
            setAction(action);
        }

        /**
         * handles click of button
         */
        public void handleClick() {
            // Runs on every click and flips the details panel between shown and hidden.
            setOpen(!isOpen());
        }

        /**
         * Determines if the bottom panel is open
         *
         * @return true if open, false otherwise
         */
        public boolean isOpen() {
            return open;
        }

        /**
         * Sets whether the bottom panel is visible
         *
         * @param newOpen new setting, true for open, false otherwise
         */
        public void setOpen(boolean newOpen) {
            // The arrow icon and the outer panel's visibility are updated together, so they always
            // agree with open.
            open = newOpen;
            if (open) {
                setIcon(MiscellaneousIcon.OPEN_ARROW.getIcon());
            } else {
                setIcon(MiscellaneousIcon.CLOSE_ARROW.getIcon());
            }
            resetBottomVisibility();
        }

    }


}
