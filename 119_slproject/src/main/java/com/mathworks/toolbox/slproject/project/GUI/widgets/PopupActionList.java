package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * PopupActionList displays a popup menu with a contents corresponding to a
 * collection of Actions.
 */
public class PopupActionList extends JPopupMenu
{
    /**
     * Caps the popup height; longer lists scroll instead of growing the popup.
     */
    private static final int MAX_NUMBER_OF_ROWS = 20;
    
    private static final Border LABEL_BORDER =
            new EmptyBorder(3, 25, 3, 25);
    
    private final String fSingularResourceKey;
    private final String fPluralResourceKey;
    
    private JList fList;
    private DefaultListModel fListModel;
    private JLabel fInfo;

    /**
     * Create a PopupActionList whose info text is displayed with a pair of
     * resource keys. The info text is displayed on the popup menu and shows
     * the size of the selection. Each resource takes the size of the
     * selection as its argument. The singular key is used when exactly one
     * action is selected, the plural key otherwise.
     * @param singularResourceKey key for displaying a singular message
     * @param pluralResourceKey key for displaying a plural message
     */
    public PopupActionList(String singularResourceKey,
                           String pluralResourceKey)
    {
        fSingularResourceKey = singularResourceKey;
        fPluralResourceKey = pluralResourceKey;
        
        buildGUI();
        setupMouseListeners();
        // Index -1 clears the selection and sets the label to the plural message with a count of
        // 0.
        selectIndex(-1); // Force initial sync of components.
    }

    public void show(Component invoker, int x, int y) {
        // Scrolls back to the first row each time the popup opens, so an earlier scroll position
        // does not carry over.
        fList.ensureIndexIsVisible(0);
        super.show(invoker, x, y);
    }

    public void updateList(Collection<Action> actions) {
        fListModel.clear();
        for (Action action : actions) {
            fListModel.addElement(action);
        }
        // For example, 35 actions show 20 rows and 5 actions show 5. An empty collection gives a
        // visible row count of 0.
        int visibleSize = actions.size();
        if (visibleSize > MAX_NUMBER_OF_ROWS) {
            visibleSize = MAX_NUMBER_OF_ROWS;
        }
        fList.setVisibleRowCount(visibleSize);
        // The old selection indices no longer refer to the same actions once the model is
        // refilled.
        selectIndex(-1);
        validate();
    }

    private void buildGUI() {
        fListModel = new DefaultListModel();
        fList = new MJList(fListModel);
        fList.setCellRenderer(new ActionCellRenderer());
        JScrollPane scrollPane = new MJScrollPane(fList);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Display to inform the user how many actions are in the selection.
        // The label is sized for the plural message with a wide placeholder count.
        String longestMessage = SlProjectResources.getString(fPluralResourceKey, "WWWW");
        fInfo = new MJLabel(longestMessage);
        fInfo.setBorder(LABEL_BORDER);
        // The layout never shrinks the label below the width of the plural message with a
        // four-character count.
        fInfo.setMinimumSize(fInfo.getPreferredSize());

        setBorder(null);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup()
                                      .addComponent(scrollPane)
                                      .addComponent(fInfo));

        layout.setVerticalGroup(layout.createSequentialGroup()
                                      .addComponent(scrollPane)
                                      .addComponent(fInfo));
    }

    private void setupMouseListeners() {
        // Remove the list's default mouse listeners.
        for (MouseListener mouseListener : fList.getMouseListeners()) {
            // After this, a click does not change the selection. The selection is driven by
            // selectIndex from the motion listener.
            fList.removeMouseListener(mouseListener);
        }
        
        fList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // The selection is always a prefix starting at row 0. Only the last selected
                // action is performed, once.
                Object[] actions = fList.getSelectedValues();
                if (actions.length > 0) {
                    Action last = (Action) actions[actions.length - 1];
                    last.actionPerformed(new ActionEvent(PopupActionList.this, 0, ""));
                }
                // The popup closes on every click, even when nothing is selected.
                setVisible(false);
            }

            public void mouseExited(MouseEvent event) {
                selectIndex(-1);
            }
        });

        // Track the mouse to show the extent of the selection.
        fList.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent event) {
                mouseMoved(event);
            }

            public void mouseMoved(MouseEvent event) {
                // locationToIndex gives the nearest row, or -1 only for an empty list. The index
                // therefore stays within the model's bounds.
                int index = fList.locationToIndex(event.getPoint());
                selectIndex(index);
            }
        });

        // Let the user close the popup menu from the info label.
        fInfo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                setVisible(false);
            }
        });
    }

    /**
     * Selects the leading run of enabled actions from row 0 up to inputIndex, stopping at the
     * first disabled one. For example, inputIndex 3 with row 2 disabled selects rows 0-1 and the
     * label shows 2. inputIndex must be below the model size, or elementAt throws.
     */
    private void selectIndex(int inputIndex) {
        // Examine the Enabled property of each action to determine how much
        // of the list to highlight. Note that inputIndex can be -1, in which
        // case this test fails.
        int index = 0;
        while (index <= inputIndex) {
            Action action = (Action) fListModel.elementAt(index);
            if (action.isEnabled()) {
                index++;
            } else {
                break;
            }
        }
        if (index == 0) {
            fList.clearSelection();
        } else {
            // Present as (x, y) selection, with inclusive interval.
            fList.setSelectionInterval(0, index - 1);
        }

        // Update the info label.
        String key;
        // Only a count of exactly 1 is singular; 0 uses the plural key.
        if (index == 1) {
            key = fSingularResourceKey;
        }  else {
            key = fPluralResourceKey;
        }
        fInfo.setText(SlProjectResources.getString(key, String.valueOf(index)));
    }

    /**
     * ActionCellRenderer displays the name and tooltip of each Action in the
     * JList.
     */
    private class ActionCellRenderer extends DefaultListCellRenderer {
        ActionCellRenderer() {
            setBorder(LABEL_BORDER);
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            if (value instanceof Action) {
                Action action = (Action) value;
                setText((String) action.getValue(Action.NAME));
                setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
                // Disabled actions render greyed out, matching the point where selectIndex stops.
                setEnabled(action.isEnabled());
                if (isSelected) {
                    setBackground(fList.getSelectionBackground());
                    setForeground(fList.getSelectionForeground());
                } else {
                    setBackground(fList.getBackground());
                    setForeground(fList.getForeground());
                }
            }
            return this;
        }
    }
}
