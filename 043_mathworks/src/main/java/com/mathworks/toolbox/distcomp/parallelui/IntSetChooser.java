/*
 * Shows a modal OK/Cancel dialog for picking integers between min and max. It holds a check-box
 * list with one row per value, an IntSetTextField and check-all/uncheck-all buttons. The list and
 * the field keep each other in step: checking a row rebuilds the set from the list and writes it
 * into the field, and committing an edit in the field re-checks the list from the parsed set. Row
 * j always stands for the value min + j. On OK the field's set is returned without out-of-range
 * values; any other close returns null.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.checkboxlist.CheckBoxList;
import com.mathworks.mwswing.checkboxlist.ListCheckEvent;
import com.mathworks.mwswing.checkboxlist.ListCheckListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

class IntSetChooser {
    
    /**
     * Shows up a dialog allowing the user to choose a list of integers
     * @param parent The parent frame
     * @param min The minimum value
     * @param max The maximum value
     * @param available A set of integers that should be initially selected, returned if the selection is empty
     * @param nouns The format of each list item, given its integer
     * @param title The title of the dialog box
     * @return The selected set of integers
     */
    static IntSet show(final Component parent, int min, final int max, IntSet available, String nouns, final String title) {
        // One row per value in the inclusive range, so min 1 and max 4 give 4 rows at indices 0 to
        // 3.
        final int count = max - min + 1;
        String[] items = new String[count];
        for(int i = min, j = 0; i  <= max; i++, j++) {
            // nouns is a MessageFormat pattern whose {0} is the value, so a pattern of "Item {0}"
            // gives "Item 3" for row value 3.
            items[j] = MessageFormat.format(nouns, new Integer(i));
        }
        
        final CheckBoxList memberList = new CheckBoxList(Arrays.asList(items));
        // Only ever lowers the visible row count, so a short list shows just its own rows.
        if (memberList.getVisibleRowCount() > count) {
            memberList.setVisibleRowCount(count);
        }
        // min is not declared final, so these final copies let the anonymous classes below use
        // both bounds.
        final int lowerLimit = min;
        final int upperLimit = max;
        if (available != null) {
            setListFromSet(memberList, lowerLimit, upperLimit, available);
        }

        MJPanel mainPanel = new MJPanel(new BorderLayout());
        MJScrollPane scrollPane = new MJScrollPane(memberList);
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        
        // Scroll to the first selected index in the list
        if (available != null && !available.isEmpty()) {
            // Row of the smallest selected value, for example first() 7 with min 5 gives row 2.
            // The list is scrolled only when that row lies past the initially visible rows.
            int index = available.first() - lowerLimit;

            // Do the scrolling:

            if(index >= memberList.getVisibleRowCount())
            {
               memberList.ensureIndexIsVisible(index);
            }
        }

        final JPanel optionsPanel = new MJPanel(new MGridLayout(0, 1, 0, 3, 131072));
        // A 6-pixel empty border on the left keeps the options column apart from the list.
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        
        // After the field parses its text, the list is re-checked to match. Values outside
        // min..max have no row, so they show nowhere in the list.
        final IntSetTextField memberText = new IntSetTextField() {
            @Override
            public void commitEdit() throws ParseException {
                super.commitEdit();
                IntSet set = (IntSet) getValue();
                setListFromSet(memberList, lowerLimit, upperLimit, set);
            }
        };
        if (available != null && !available.isEmpty()) {
            // The field starts with the preselected set, or with an empty set when there is none.
            memberText.setValue(available);
        } else {
            memberText.setValue(new IntSet());
        }
        memberText.setName("MemberTextField");

        optionsPanel.add(memberText);
        
        JButton selectAll = new MJButton(memberList.getCheckAllAction());
        selectAll.setName("SelectAllButton");
        optionsPanel.add(selectAll);

        JButton clearAll = new MJButton(memberList.getUncheckAllAction());
        clearAll.setName("ClearAllButton");
        optionsPanel.add(clearAll);

        mainPanel.add(optionsPanel, BorderLayout.EAST);

        // Every check change rebuilds the whole set from the rows, so typed values outside
        // min..max are dropped from the field at that point.
        memberList.getCheckModel().addListCheckListener(new ListCheckListener() {
            public void valueChanged(ListCheckEvent e) {
                IntSet set = getSetFromList(memberList, lowerLimit, upperLimit);
                memberText.setValue(set);
            }
            
        });
        
        // With the plain message type, MJOptionPane shows no icon.
        final JOptionPane optionPane = new MJOptionPane(mainPanel, MJOptionPane.PLAIN_MESSAGE, MJOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Puts keyboard focus in the text field as soon as the dialog appears.
                memberText.requestFocusInWindow();
            }
        });
        // The dialog from createDialog is modal, so this call returns only after the dialog
        // closes.
        dialog.setVisible(true);
        
        // Get the result of the selection.
        Object selectedValue = optionPane.getValue();
        IntSet result;
        // Only the OK button gives Integer OK_OPTION. Cancel or closing the window leads to the
        // null result below.
        if ((selectedValue instanceof Integer) && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
            result = (IntSet) memberText.getValue();
            // Removes typed values outside min..max through the iterator, so the set is changed in
            // place while it is walked.
            for(Iterator i = result.iterator(); i.hasNext(); ) {
                final int value = ((Integer) i.next()).intValue();
                if (value < min || value > max) {
                    i.remove();
                }
            }
            if (result.isEmpty()) {
                // An empty selection falls back to a copy of the preselected set, or to a new
                // empty set.
                result = available == null ? new IntSet() : new IntSet(available);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Visits every row and checks or unchecks it, so checks from an earlier set do not survive.
     */
    private static void setListFromSet(final CheckBoxList memberList, final int lowerLimit, final int upperLimit, final IntSet set) {
        for(int i = lowerLimit, j = 0; i <= upperLimit; i++, j++) {
            if (set.contains(i)) {
                memberList.checkIndex(j);
            } else {
                memberList.uncheckIndex(j);
            }
        }
    }

    /**
     * Reverse of setListFromSet. Values are added in ascending order, so each add extends or
     * follows the top range.
     */
    private static IntSet getSetFromList(final CheckBoxList memberList, final int lowerLimit, final int upperLimit) {
        IntSet set = new IntSet();
        for(int i = lowerLimit, j = 0; i <= upperLimit; i++, j++) {
            if (memberList.isIndexChecked(j)) {
                set.add(i);
            }
        }
        return set;
    }

}
