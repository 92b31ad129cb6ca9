/*
 * Builds a two-sided file comparison panel in which each side has an editable combo box, a browse
 * button and drop support. Each of these inputs routes a chosen path through setFile into
 * fLeftFile or fRightFile and then asks for a refresh. updateDiffReport copies both paths back
 * into the combos with listener feedback suppressed, then either runs visdiff on the pair or
 * reports which side is missing or a directory. Path histories are static lists shared by every
 * instance; each combo sees them through its own model, which cleanup must detach. During a drag,
 * an outline marks the side that a drop would fill.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.desk.DTDragUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class FileDiffReport extends DiffReport {
    private String fLeftFile;
    private String fRightFile;
    private final MJComboBox fLeftCombo;
    /**
     * Path histories shared by all file reports, one list per side; each combo wraps its list in
     * its own SharedComboBoxModel, so a path added in one report appears in the combos of the
     * others.
     */
    private final static DefaultListModel sLeftComboBoxEntries = new DefaultListModel();
    private final static DefaultListModel sRightComboBoxEntries = new DefaultListModel();
    private final MJComboBox fRightCombo;
    
    /**
     * Set while updateDiffReport pushes the paths into the combos, so ComboActionListener does not
     * feed them back through setFile and start another refresh.
     */
    private boolean fDisableUpdate = false;
    /**
     * Placeholder text that marks a side as having no file yet; isFileEntryEmpty tests against it,
     * and the no-args constructor starts both sides with it.
     */
    private final static String TYPE_HERE = DiffToolUtils.intlString("container.combo.typehere"); //$NON-NLS-1$
    
    /**
     * Numbering for untitled reports: fThisIndex stays -1 until getTitle first runs with a side
     * empty, then keeps the number it drew from this counter.
     */
    private static int sNewCounter = 1;
    private int fThisIndex = -1;
    
    /**
     * Outline currently drawn during a drag, or null when none is; fDrawLeftRectangle records
     * which side it covers.
     */
    private Rectangle fDragRectangle = null;
    private boolean fDrawLeftRectangle;
    /**
     * Preferred width of a fresh scroll bar, used by getRectangleDims as its margin unit.
     */
    private final static int DRAW_SCROLLBAR_WIDTH = (int) new MJScrollBar().getPreferredSize().getWidth();
    
    // Call for the pristine no-args diff report.
    FileDiffReport() {
        // Both sides start as placeholders, with 60 as the character count handed to the
        // superclass and later to visdiff.
        this(TYPE_HERE, TYPE_HERE, 60);
    }
    
    FileDiffReport(String leftFile, String rightFile, int numChars) {
        super("fileDiffReport", numChars); //$NON-NLS-1$
        assert(leftFile != null && rightFile != null);
        
        fLeftFile = leftFile;
        fRightFile = rightFile;
        
        MJPanel comboPanel = new MJPanel(new GridLayout(1,2));

        // Each combo field must be assigned before layoutComboBoxPanel runs for that side, because
        // it fetches the combo through getComboBox.
        fLeftCombo = new MJComboBox(new SharedComboBoxModel(sLeftComboBoxEntries));
        fLeftCombo.setName("LeftComboBox"); //$NON-NLS-1$
        comboPanel.add(layoutComboBoxPanel(true));
        
        fRightCombo = new MJComboBox(new SharedComboBoxModel(sRightComboBoxEntries));
        fRightCombo.setName("RightComboBox"); //$NON-NLS-1$
        comboPanel.add(comboPanel.add(layoutComboBoxPanel(false)));
        
        add(comboPanel, BorderLayout.NORTH);
        
        // Reload reruns updateTitleAndDiffReport on the paths already stored.
        setReloadActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateTitleAndDiffReport();
            } 
            });
        
        // Open fills the first empty side, left before right; once both sides hold files, it asks
        // DiffReportGroup for a new comparison instead.
        setOpenActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isFileEntryEmpty(true)) {
                    openFile(true);
                } else if (isFileEntryEmpty(false)) {
                    openFile(false);
                } else {
                    DiffReportGroup.openNewDiff();
                }
            } 
            });
    }
    
    protected DropTargetListener getDropTargetListener() {
        // Drops on the report body pick their side from the x position of the drop.
        return new HTMLDragListener();
    }
    
    private MJPanel layoutComboBoxPanel(boolean isLeft) {
        MJComboBox comboBox = getComboBox(isLeft);
        MJPanel panel = new MJPanel(new GridBagLayout());
        
        // Column 0 holds the combo and takes all extra width (weightx 1); the browse button in
        // column 1 and the 13-pixel spacer in column 2 keep their own size.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new Insets(0,4,2,2);
        
        // Accept file drops onto the combo box's editor.
        new DropTarget(comboBox.getEditor().getEditorComponent(),
                DnDConstants.ACTION_COPY,
                new ComboDragListener(isLeft));
        
        // Editable so a path can be typed; the listener commits a typed or picked path through
        // setFile.
        comboBox.addActionListener(new ComboActionListener(isLeft));
        comboBox.setEditable(true);
        panel.add(comboBox, gridBagConstraints);

        gridBagConstraints.insets = new Insets(0,2,2,2);
        gridBagConstraints.weightx = 0;
        gridBagConstraints.gridx = 1;
        panel.add(new ComboAdjacentButton(isLeft), gridBagConstraints);
        
        // Add a little space on the right of the panel.
        gridBagConstraints.gridx = 2;
        panel.add(Box.createRigidArea(new Dimension(13, 1)), gridBagConstraints);
        
        return panel;
    }
    
    protected String getTitle() {
        // The title names both files only when neither side holds the placeholder; otherwise the
        // report gets a number.
        if (!isFileEntryEmpty(true) && !isFileEntryEmpty(false)) {
            return MessageFormat.format(DiffToolUtils.intlString("container.fileDiffName"), //$NON-NLS-1$
                    FileUtils.truncatePathname(fLeftFile), FileUtils.truncatePathname(fRightFile)); 
        }
        // Example: the first untitled report draws 1 and the counter moves to 2; later calls on
        // the same report keep 1, because fThisIndex is then positive.
        if (fThisIndex <= 0) {
            fThisIndex = sNewCounter++;
        }
        return "File Comparison: " + fThisIndex; //$NON-NLS-1$
    }
    
    protected String getShortTitle() {
        if (!isFileEntryEmpty(true) && !isFileEntryEmpty(false)) {
            // Same format as getTitle but with bare file names instead of truncated paths; without
            // both files it falls back to the numbered title.
            return MessageFormat.format(DiffToolUtils.intlString("container.fileDiffName"), //$NON-NLS-1$
                    DiffToolUtils.getFileName(fLeftFile), DiffToolUtils.getFileName(fRightFile));
        }
        return getTitle();
    }
    
    protected void swapLeftToRight() {
        // Reads the text in each combo editor crosswise, so a path typed but not yet committed is
        // swapped too; no refresh happens here.
        fLeftFile = (String) fRightCombo.getEditor().getItem();
        fRightFile = (String) fLeftCombo.getEditor().getItem();
    }

    /**
     * Common entry point for browse, drop and combo changes: stores the path on the chosen side
     * and refreshes title and report.
     */
    private void setFile(boolean isLeft, String file) {
        if (isLeft) {
            fLeftFile = file;
        } else {
            fRightFile = file;
        }
        updateTitleAndDiffReport();
    }
    
    private void showErrorMessage() {
        // A side counts as faulty only when it holds a real entry that is not an existing regular
        // file; placeholder sides never raise a message, so two empty sides show nothing.
        boolean hasLeftError = !isFileEntryEmpty(true) &&
                !DiffToolUtils.fileExistsAndIsFile(fLeftFile) ? true : false;
        boolean hasRightError = !isFileEntryEmpty(false) &&
                !DiffToolUtils.fileExistsAndIsFile(fRightFile) ? true : false;
        String msg = null;
        
        if (hasLeftError && hasRightError) {
            msg = MessageFormat.format(DiffToolUtils.intlString("message.BothFilesMissing"), fLeftFile, fRightFile); //$NON-NLS-1$
        } else {
            if (hasLeftError) {
                msg = getFileErrorMessage(fLeftFile);
            } else if (hasRightError) {
                msg = getFileErrorMessage(fRightFile);
            }
        }
        if (msg != null) {
            showErrorMessage(msg);
        }
    }
    
    void openFile(boolean isLeft) {
        // Starts the chooser from the opposite side's selection, since the open action only calls
        // this for an empty side.
        String fileToStartWith = (String) getComboBox(isLeft ? false : true).getSelectedItem();
        showOpenDialog(fileToStartWith, isLeft);
    }
    
    private static String getFileErrorMessage(String fileName) {
        File file = new File(fileName);
        String msg;
        // Callers reach this only after fileExistsAndIsFile has failed, so a path that exists is
        // not a regular file and gets the directory message.
        if (file.exists()) {
            msg = MessageFormat.format(DiffToolUtils.intlString("message.FileIsDirectory"), fileName); //$NON-NLS-1$
        } else {
            msg = MessageFormat.format(DiffToolUtils.intlString("message.FileMissing"), fileName); //$NON-NLS-1$
        }
        return msg;
    }

    protected void updateDiffReport() {
        // Selecting items fires the combo action listeners; the flag must be set before and
        // cleared after, or each selection would call setFile and rerun this update.
        fDisableUpdate = true;
        fLeftCombo.setSelectedItem(fLeftFile);
        fRightCombo.setSelectedItem(fRightFile);
        fDisableUpdate = false;

        // visdiff runs only when both paths are regular files, with the constructor's character
        // count as its third argument; otherwise showErrorMessage explains which side failed.
        if (DiffToolUtils.fileExistsAndIsFile(fLeftFile) &&
                DiffToolUtils.fileExistsAndIsFile(fRightFile)) {
            eval("visdiff", new Object[] {fLeftFile, fRightFile, getNumChars()}); //$NON-NLS-1$
        } else {
            showErrorMessage();
        }
    }
    
    /**
     * The static shared lists hold a listener for each model until it is detached here; without
     * this, models of closed reports keep receiving every history change.
     */
    protected void cleanup() {
        ((SharedComboBoxModel) fLeftCombo.getModel()).cleanup();
        ((SharedComboBoxModel) fRightCombo.getModel()).cleanup();
        super.cleanup();
    }
    
    /**
     * Combo model with its own selection over a shared item list; the listener rebroadcasts each
     * change of the shared list as this model's own event, so every combo refreshes when any
     * report adds a path.
     */
    private static class SharedComboBoxModel extends AbstractListModel implements ComboBoxModel {
        
        private Object iSelectedItem;
        private DefaultListModel iSharedModel;
        private ListDataListener iListDataListener;
        
        public SharedComboBoxModel(DefaultListModel sharedModel) {
            iSharedModel = sharedModel;
            iListDataListener = new ListDataListener() {
                public void contentsChanged(ListDataEvent e) {
                    fireContentsChanged(e.getSource(), e.getIndex0(), e.getIndex1());
                }

                public void intervalAdded(ListDataEvent e) {
                    fireIntervalAdded(e.getSource(), e.getIndex0(), e.getIndex1());
                }

                public void intervalRemoved(ListDataEvent e) {
                    fireIntervalRemoved(e.getSource(), e.getIndex0(), e.getIndex1());
                }
            };
            iSharedModel.addListDataListener(iListDataListener);
        }

        // Implementation of ComboBoxModel
        public void setSelectedItem(Object anItem) {
            // Non-String selections, null among them, are ignored and leave the old selection in
            // place.
            if (anItem instanceof String) {
                iSelectedItem = anItem;
                // Only paths that exist on disk join the history, and they go to the top; existing
                // directories qualify too, since only exists() is checked, and an identical string
                // is not added twice. Otherwise a change event at index 0 makes the combo show the
                // new selection.
                if (new File((String) iSelectedItem).exists() && 
                        !iSharedModel.contains(iSelectedItem)) {
                    iSharedModel.add(0, anItem);
                } else {
                    fireContentsChanged(this, 0, 0);
                }
            }
        }
        public Object getSelectedItem() {
            return iSelectedItem;
        }

        // Implementation of ListModel
        public int getSize() {
            return iSharedModel.size();
        }
        public Object getElementAt(int index) {
            return iSharedModel.getElementAt(index);
        }
        
        public void cleanup() {
            iSharedModel.removeListDataListener(iListDataListener);
        }
    }
    
    private boolean isFileEntryEmpty(boolean isLeft) {
        // Relies on the stored paths being non-null, as the constructor asserts.
        return isLeft ? fLeftFile.equals(TYPE_HERE) : fRightFile.equals(TYPE_HERE);
    }
    
    private MJComboBox getComboBox(boolean isLeft) {
        return isLeft ? fLeftCombo : fRightCombo;
    }
    
    private class ComboActionListener implements ActionListener {
        private boolean iIsLeft;
        
        ComboActionListener(boolean isLeft) {
            iIsLeft = isLeft;
        }

        public void actionPerformed(ActionEvent e) {
            // Runs on list picks and on Enter in the editor; it is skipped during
            // updateDiffReport's own selection, and non-String items such as null are ignored.
            if (!fDisableUpdate && ((JComboBox) e.getSource()).getSelectedItem() instanceof String) {
                setFile(iIsLeft, (String) ((JComboBox) e.getSource()).getSelectedItem());
            }
        }
    }

    private class ComboAdjacentButton extends AdjacentButton {
        final boolean fIsLeft;
        
        /**
         * Browsing starts from this side's path when one is set, otherwise from the other side's
         * selection.
         */
        public ComboAdjacentButton(boolean isLeft) {
            super(DiffToolUtils.intlString("container.browsebutton"), getComboBox(isLeft)); //$NON-NLS-1$
            fIsLeft = isLeft;
            
            if (fIsLeft) {
                setName("LeftBrowseButton"); //$NON-NLS-1$
            } else {
                setName("RightBrowseButton"); //$NON-NLS-1$
            }

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String fileToStartWith;
                    if (isFileEntryEmpty(fIsLeft)) {
                        fileToStartWith = (String) getComboBox(fIsLeft ? false : true).getSelectedItem();
                    } else {
                        fileToStartWith = (String) getComboBox(fIsLeft).getSelectedItem();
                    }
                    showOpenDialog(fileToStartWith, fIsLeft);
                } 
            });
        }
    }
    
    private void showOpenDialog(final String fileToStartWith, final boolean isLeft) {
        final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        
        // The chooser preselects the start file only if it exists; a null or nonexistent start
        // leaves the chooser's default.
        if (fileToStartWith != null) {
            File file = new File(fileToStartWith);
            if (file.exists()) {
                chooser.setSelectedFile(file);
            }
        }
        chooser.setDialogTitle(DiffToolUtils.intlString("fileDiffAction.fileChooserDiffReportTitle")); //$NON-NLS-1$

        // The chooser reports through the ChangeListener; the result is handled in a later
        // event-queue task, and only an approved, non-null selection is stored, as an absolute
        // path, on the side that asked.
        chooser.showOpenDialog(this, new ChangeListener() {    
            public void stateChanged(ChangeEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (chooser.getState() == JFileChooser.APPROVE_OPTION && 
                                chooser.getSelectedFile() != null) {
                            setFile(isLeft, chooser.getSelectedFile().getAbsolutePath());
                        }
                    }
                });
            }
        });
    }
    
    private void updateDrawnRectangle(boolean drawLeftRectangle) {
        boolean previousLeft = fDrawLeftRectangle;
        fDrawLeftRectangle = drawLeftRectangle;
        
        
        // dragOver fires repeatedly; redrawing only when the side changes or nothing is drawn
        // keeps the same outline from being drawn again on every event.
        if (previousLeft != fDrawLeftRectangle || fDragRectangle == null) {
            // The old outline is cleared before the new one is computed, drawn and stored.
            clearRectangle();
            fDragRectangle = getRectangleDims(fDrawLeftRectangle);
            DTDragUtilities.drawOutline(getCenterComponent(), fDragRectangle, true);
        }
    }
    
    private void clearRectangle() {
        if (fDragRectangle != null) {
            // Repeats the drawOutline call on the stored rectangle and then forgets it, so the
            // next updateDrawnRectangle draws afresh.
            DTDragUtilities.drawOutline(getCenterComponent(), fDragRectangle, true);
            fDragRectangle = null;
        }
    }
    
    private Rectangle getRectangleDims(boolean isLeft) {
        
        Rectangle containerDims = getCenterComponent().getBounds();
        
        // Margins are half a scroll bar wide. With a 16-pixel scroll bar in an 800 by 600
        // component, gap is 8, width is 400 - 24 = 376 and height is 600 - 24 = 576. The left
        // outline is therefore (8, 8, 376, 576), and the right one starts at x = 408 with the same
        // size.
        int gap = DRAW_SCROLLBAR_WIDTH / 2;
        int xcor0 = gap;
        int xcor1 = containerDims.width / 2 - (gap + DRAW_SCROLLBAR_WIDTH); 
        int xcor2 = containerDims.width / 2 + gap;
        int ycor0 = gap;
        int ycor1 = containerDims.height - (gap + DRAW_SCROLLBAR_WIDTH);

        return isLeft ? new Rectangle(xcor0, ycor0, xcor1, ycor1) : 
            new Rectangle(xcor2, ycor0, xcor1, ycor1);
    }
    
    
    class HTMLDragListener extends DragListener {
        public boolean isLeft(Point point) {
            // The boundary goes left: in a report 800 wide, x = 400 fills the left side and x =
            // 401 the right.
            return (point.getX() <= (FileDiffReport.this.getBounds().getWidth()) / 2);
        }
    }
    
    private class ComboDragListener extends DragListener {
        private boolean iIsLeft;
        
        ComboDragListener(boolean isLeft) {
            iIsLeft = isLeft;
        }

        /**
         * Drops on a combo editor always target that combo's side, wherever the pointer is.
         */
        public boolean isLeft(Point point) {
            return iIsLeft;
        }
    }
    
    private abstract class DragListener implements DropTargetListener {
        
        abstract boolean isLeft(Point point);
        
        /**
         * Shared by dragEnter and dragOver: only file lists are accepted, as copies, with the
         * target side outlined; anything else is rejected and the outline removed.
         */
        private void dragMethodCalled(DropTargetDragEvent dtde) {
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
                updateDrawnRectangle(isLeft(dtde.getLocation()));
            } else {
                dtde.rejectDrag();
                clearRectangle();
            }
        }
        public void dragEnter(DropTargetDragEvent dtde) {
            dragMethodCalled(dtde);
        }

        public void dragExit(DropTargetEvent dte) {
            clearRectangle();
        }

        public void dragOver(DropTargetDragEvent dtde) {
            dragMethodCalled(dtde);
        }

        public void drop(DropTargetDropEvent dtde) {
            try {
                // Only the first dropped file is used; an empty list sets nothing and dropComplete
                // is not called. The finally block removes the outline whether the drop succeeds,
                // fails or throws.
                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    File files[] = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                    if (files.length > 0) {
                        setFile(isLeft(dtde.getLocation()), files[0].getAbsolutePath());
                        dtde.dropComplete(true);
                    }
                }
            } catch (UnsupportedFlavorException e) {
                // Decoding failures are logged, and the drop ends without changing either side.
                Log.logException(e);
            } catch (IOException e) {
                Log.logException(e);
            } finally {
                clearRectangle();
            }
            
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }
        
    }

}
