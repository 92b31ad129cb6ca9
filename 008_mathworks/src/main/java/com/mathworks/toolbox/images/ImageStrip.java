package com.mathworks.toolbox.images;

import com.mathworks.jmi.Callback;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ImageStrip is an interface between a list of strings and a matlab gui:
 * The MATLAB client sends a string vector where each string represents an
 * image. Every string is split on '|'; the second field is an image file path
 * and the third is the text. For each string, a JLabel is drawn by setting its
 * text and an icon created from the image file path.
 *
 * The caller would receive callbacks when this component gets is affected by some 
 * user interation like: undo,redo,selection change,viewport change etc.
 *
 */
public class ImageStrip {
    private ImageListModel mImageListModel;
    /**
     * jList must stay declared above jScrollPane, because the scroll pane's initializer wraps it.
     * With the order swapped, the pane would wrap null.
     */
    private JList jList = new JList();
    private JScrollPane jScrollPane = new JScrollPane(jList);
    private Callback selectionCallback, viewPortCallback, undoCallback, redoCallback;

    /**
     * A ListModel maintains a list of string.
     * The view uses the list model to access the data.
     */
    class ImageListModel extends AbstractListModel {
        private String[] rowEntries = new String[0];

        public int getSize() {
            return rowEntries.length;
        }

        /**
         * This method may be summoned multiple times per second. Keep this method fast.
         */
        public Object getElementAt(int index) {
            return rowEntries[index];
        }

        /**
         * setData keeps the handle of the string array without notifying
         * the list listeners.
         */
        public void setData(String[] rowEntries) {
            this.rowEntries = rowEntries;
            // The JList component doesn't need to be notified.
        }
    }// class ImageListModel

    /**
     * The ListCellRenderer provides painting methods for the list repaintings.
     */
    class ImageRowRenderer implements ListCellRenderer {
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // With limit 0, trailing empty fields are dropped, so each entry needs a non-empty
            // third field or contents[2] throws. Field 0 is ignored. For "7|a.png|Cat", the icon
            // comes from "a.png" and the text is "Cat".
            String[] contents = value.toString().split("\\|", 0);
            String imagePath = contents[1];
            ImageIcon imgIcon = new ImageIcon(imagePath);
            JLabel rowLabel = new JLabel(contents[2], imgIcon, SwingConstants.LEFT);
            rowLabel.setOpaque(true);
            final Color backgroundColor;
            final Color foregroundColor;

            if (isSelected) {
                backgroundColor = list.getSelectionBackground();
                foregroundColor = list.getSelectionForeground();
            } else {
                backgroundColor = list.getBackground();
                foregroundColor = list.getForeground();
            }
            rowLabel.setBackground(backgroundColor);
            rowLabel.setForeground(foregroundColor);
            return rowLabel;
        }
    }// class ImageRowRenderer

    /**
     * height is the fixed pixel height of each row.
     */
    public ImageStrip(final int height) {
        mImageListModel = new ImageListModel();
        selectionCallback = new Callback();
        viewPortCallback = new Callback();
        undoCallback = new Callback();
        redoCallback = new Callback();
        jList.setModel(mImageListModel);
        jList.setCellRenderer(new ImageRowRenderer());
        // Every row gets this pixel height regardless of its icon's size.
        jList.setFixedCellHeight(height);
        jList.setName("jImageList");
        jScrollPane.setName("jImageListScrollPane");
        //Selection callback
        //Whenever the selected image index changes, a notification is sent to matlab.
        //Selected index is redefined as the index that a row is at(as opposed to being
        // the unique identifier for a row. since the rows of the ImageStrip could be re
        //arranged, their index may get modified as well. The control of the ImageStrip
        //object would not provide any identity to the rows, so a reference(i.e handle to the 
        // row) cannot effectively be maintained.
        //The default behavior of the JList is to generate this event while the motion of
        //the cursor is in progress. We are interested only in knowing the final selection.
        ListSelectionListener selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int[] selectedIndices = jList.getSelectedIndices();
                    // The array is wrapped in Object[] so it reaches the callback as one argument.
                    selectionCallback.postCallback(new Object[]{selectedIndices});
                }
            }
        };
        jList.addListSelectionListener(selectionListener);
        ActionListener coalesceActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewPortCallback.postCallback();
            }
        };
        //The viewport changes continuously while the scrollbar is dragged, and this causes excessive event 
        // generation.In order to avoid this, the events are coalesced here. For every change event on the viewport, the timer
        //is restarted, if it is already running, or started if it hasn't been started. Ultimately, if subsequent viewport
        // notifications don't happen for coalesceMSecInterval milliseconds, the timer will actually fire the Callback.
        final Timer coalesceTimer = new javax.swing.Timer(coalesceMSecInterval, coalesceActionListener);
        // The timer fires once per quiet period. Without this it would post the viewport callback
        // every 500 ms for as long as it ran.
        coalesceTimer.setRepeats(false);
        jScrollPane.getViewport().addChangeListener
                (new ChangeListener() {

                    public void stateChanged(ChangeEvent changeEvent) {
                        // Restarting pushes the firing time to 500 ms after the latest change.
                        // Changes at 0, 200 and 400 ms give a single callback at 900 ms.
                        if (coalesceTimer.isRunning()) {
                            coalesceTimer.restart();
                        } else {
                            coalesceTimer.start();
                        }
                    }

                });
        //KeyEvent : While the ImageStrip has focus, releasing Z or Y with only the
        //menu shortcut modifier held triggers an undo or redo respectively on it.
        jList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Modifiers are compared for equality, so the shortcut key with any extra modifier
                // (for example Shift) matches neither Z nor Y.
                if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
                        && e.getKeyCode() == KeyEvent.VK_Z) {
                    undoCallback.postCallback();
                }
                if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
                        && e.getKeyCode() == KeyEvent.VK_Y) {
                    redoCallback.postCallback();
                }
            }
        });

    }// ImageStrip

    public void setSelectionMode(String selectionMode) {
        // Any other string leaves the current mode unchanged. A null string throws
        // NullPointerException.
        switch (selectionMode) {
            case "single":
                jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                break;
            case "multi":
                jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                break;
        }
    }// setSelectionMode

    /**
     * setData resets the data in the data source of the JList. A null array
     * is treated as empty. It does not fire any change event to the list.
     */
    public void setDataModel(String[] newData) {
        // Null becomes an empty array so getSize never dereferences null.
        if (newData == null) {
            String[] emptyData = new String[0];
            mImageListModel.setData(emptyData);
            return;
        }
        // The array is kept by reference and no change event fires. After this or after editing
        // its elements, redrawList must be called for the list to show the change.
        mImageListModel.setData(newData);
    }// setDataModel

    /**
     * After modifying a "row" of the list, there is no way to notify the JList
     * that it was modified, so the list is revalidated and repainted to reflect
     * the new data.
     */
    public void redrawList() {
        // Layout is recomputed from the model's size before repainting, so added or removed rows
        // resize the list.
        jList.revalidate();
        jList.repaint();
    }// redrawList

    /**
     * Selects the given indices, or clears the selection when null.
     */
    public void setSelection(final int[] selectionIdx) {
        if (selectionIdx == null) {
            // Clearing a non-empty selection posts the selection callback with an empty array.
            jList.clearSelection();
        } else {
            // Indices at or beyond the model size are ignored. A changed selection also triggers
            // the selection listener, so the selection callback fires for programmatic changes
            // too.
            jList.setSelectedIndices(selectionIdx);
        }
    }// setSelection

    public int[] getSelection() {
        return jList.getSelectedIndices();
    }// getSelection

    public int[] getInViewIndices() {
        // Returns {first, last} visible rows, for example {3, 7}, with -1 entries when no row is
        // visible.
        return new int[]{jList.getFirstVisibleIndex(), jList.getLastVisibleIndex()};
    }

    public JScrollPane getScrollPane() {
        return jScrollPane;
    }// getScrollPane


    public Callback getSelectionCallback() {
        return selectionCallback;
    }// getSelectionCallback

    public Callback getViewPortCallback() {
        return viewPortCallback;
    }// getViewPortCallback

    public Callback getUndoCallback() {
        return undoCallback;
    }

    public Callback getRedoCallback() {
        return redoCallback;
    }

    public void setjListTag(String jListTag) {
        jList.setName(jListTag);
    }

    public void setjScrollPaneTag(String jScrollPaneTag) {
        jScrollPane.setName(jScrollPaneTag);
    }

    /**
     * Quiet period in milliseconds before the viewport callback is posted.
     */
    private static final int coalesceMSecInterval = 500;
}// class ImageStrip
