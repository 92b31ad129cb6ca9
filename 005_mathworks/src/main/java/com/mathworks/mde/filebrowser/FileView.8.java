package com.mathworks.mde.filebrowser;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.util.PlatformInfo;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/** The central UI component that displays the files in a directory.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner
{
    private static FileView sFileView = null;

    static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    private FileListTable fFileTableView;

    private boolean fShowModifiedDates = true;
    private boolean fShowFileTypes = true;
    private boolean fShowFileSizes = true;
    private int     fCurrentEditOperation;

    /**
     * Column positions in the order name, type, size, modified date, description, as written by
     * ColumnOrderListener.
     */
    private int[]   fColumnOrder = {0, 1, 2, 3, 4};
    private String  fCurrentFilename;
    private FileViewSortDecorator fSorter;
    private boolean fIsNewFileRename = false;
    private MJPopupMenu         fFilePopupMenu;
    private javax.swing.table.TableColumn  fFileNameColumn;  // used to determine display position of column
    private javax.swing.table.TableColumn  fFileSizeColumn;
    private javax.swing.table.TableColumn  fFileTypeColumn;
    private javax.swing.table.TableColumn  fModColumn;
    private javax.swing.table.TableColumn  fDescColumn;

    ///// last column selection info
    private int                 fLastAnchorColumn = -2;      // last anchor column in any selection, as of last event
    private int[]       fLastSelectedRows = {};      // rows selected, of above col, as of last event
    private Date        fLastDateSelectionChanged = new Date(); // last time col selection was updated
    /**
     * -1 means not read yet from the desktop property.
     */
    private static long sMultiClickInterval = -1; // gets initialized in calculation of sEditModeSelChangeBuf
    private static int sEditModeSelChangeBuf = -1;
    /**
     * One Timer shared by every FileView, created on first use.
     */
    static private Timer sEditingTimer = null;

    private int                 fCurrentlyEditingRow = -1;
    private int                 fCurrentlyEditingCol = -1;

    protected static Color MAC_BACKGROUND_COLOR;
    private class FileListTable extends MJTable implements SortedTable, Autoscroll
    {
        private boolean         fEditing = false;
        private MyCellEditor    fEditor;
        private boolean         fIsPrimaryFocusOwner;
        private AutoScroller    fAutoscroller = null;

       /**
        * Switches the selection colours between focused and unfocused looks. It calls super
        * directly so that the guard in setSelectionForeground does not block it.
        */
       private void setIsPrimaryFocusOwner(boolean isOwner)
       {
           if(isOwner)
           {
               if(PlatformInfo.isMacintosh())
               {
                   super.setSelectionBackground(MAC_BACKGROUND_COLOR);
               }
               else
               {
                   super.setSelectionBackground(SystemColor.textHighlight);
               }
               super.setSelectionForeground(SystemColor.textHighlightText);
           }
           else
           {
               if(!PlatformInfo.isMacintosh())
               {
                   super.setSelectionBackground(SystemColor.activeCaptionBorder);
               }
               else
               {
                   super.setSelectionBackground(SystemColor.controlHighlight);
               }
               // When unfocused, selected rows keep the ordinary text colour.
               super.setSelectionForeground(getForeground());
           }
           fIsPrimaryFocusOwner = isOwner;
       }

       /**
        * Outside callers can change the selection foreground only while the table appears focused.
        * This stops them from overriding the unfocused colour set below.
        */
       public void setSelectionForeground(Color newColor)
       {
           if(fIsPrimaryFocusOwner)
           {
               super.setSelectionForeground(newColor);
           }
       }

       boolean getIsPrimaryFocusOwner()
       {
           return fIsPrimaryFocusOwner;
       }

        // Implements Autoscroll
        public void autoscroll(Point p)
        {
           fAutoscroller.autoscroll(p);
        }

        // Implements Autoscroll
        public Insets getAutoscrollInsets()
        {
           return fAutoscroller.getAutoscrollInsets();
        }

        private class MyAppearanceFocusListener implements AppearanceFocusListener
        {
            public void appearanceFocusLost(AppearanceFocusEvent e)
            {
                Component loser = e.getFocusEvent().getComponent();
                Component oppositeComponent = e.getFocusEvent().getOppositeComponent();

                //if the table lost focus to one of its descendants, don't change whether it appears to have focus
                boolean losingToDescendant = false;

                // Walks up from the component gaining focus. If the table is that component or one
                // of its ancestors, as with a cell editor, the focused look is kept. A null
                // opposite component counts as losing focus.
                Component nextParent = oppositeComponent;
                while(!losingToDescendant && nextParent != null)
                {
                   losingToDescendant = nextParent.equals(loser);
                   nextParent = nextParent.getParent();
                }

                if(!losingToDescendant)
                {
                   setIsPrimaryFocusOwner(false);
                }
            }

            public void appearanceFocusGained(AppearanceFocusEvent e)
            {
                setIsPrimaryFocusOwner(true);
            }
        }
        
        class MouseL extends MouseAdapter
        {
            public void mouseReleased(MouseEvent me)
            {
                int clickCount = me.getClickCount();
                // Any even click count (2, 4, ...) with the left button opens the selection, so
                // four rapid clicks act as two double clicks.
                if ((clickCount % 2 == 0) && SwingUtilities.isLeftMouseButton(me))
                    openSelectedFiles();
                // The popup is checked on both press and release because isPopupTrigger is true on
                // press on some platforms and on release on others.
                showPopup(me);
            }

            public void mousePressed(MouseEvent me) 
            {
                enableCommands();
                int clickCount = me.getClickCount();
                // A click count of 0 carries no click, so it is ignored.
                if(clickCount == 0)
                {
                    return;
                }

                // Odd click counts are handled as single clicks; even counts fall through.
                switch(clickCount % 2)
                {
                   case 1:

                      Point point = me.getPoint();
                      int row = rowAtPoint(point);
                      int col = columnAtPoint(point);
                      if(row == -1 || col == -1)
                      {
                         // A press outside any cell can still bring up the popup.
                         showPopup(me);
                         return;
                      }
                      if (PlatformInfo.isMacintosh())
                          showPopup(me);
                      else
                      {
                          
                          // On non-Mac platforms a press past the text width plus 20 px clears the
                          // selection before the popup is shown.
                          int width = getFontMetrics(getFont()).stringWidth(getValueAt(row, col).toString())+20;
                          Rectangle rect = getCellRect (row, col, true);
                          
                          if(point.x - rect.x >= width)
                          {
                              FileListTable.this.changeSelection(-1,-1,false, false);
                          }
                          showPopup(me);
                      }
                      break;
                }
            }

            void showPopup(MouseEvent me)
            {
                if (me.isPopupTrigger())
                {
                    Object source = me.getSource();
                    if(source instanceof Component)
                    {
                        enableCommands();
                        fFilePopupMenu.show((Component)(source), me.getX(), me.getY());
                    }
                }
            }

            public void mouseClicked(MouseEvent me) 
            {
                int clickCount = me.getClickCount();
                if(clickCount == 0)
                    {
                        return;
                    }
                    switch(clickCount % 2)
                    {
                        case 1:
                        {

                            if (SwingUtilities.isLeftMouseButton(me))
                            {
                                Date newSelDate = new Date();

                                Point point = me.getPoint();
                                int row = rowAtPoint(point);
                                int col = columnAtPoint(point);
                                if(row == -1 || col == -1)
                                    return;

                                // A click counts as "on the text" only within the rendered text
                                // width plus 20 px. For text 80 px wide, an offset of 110 px is
                                // past it, 10 px falls in the first 20 px and is consumed, and 50
                                // px may start a rename.
                                int width = getFontMetrics(getFont()).stringWidth(getValueAt(row, col).toString())+20;
                                Rectangle rect = getCellRect (row, col, true);
                                int width2 = point.x - rect.x;
                                if(width2 < width)
                                {
                                    // Clicks in the first 20 px of the cell are consumed without
                                    // arming a rename.
                                    if(width2>=20)
                                    {
                                        // Boolean columns never rename and do not update
                                        // fLastAnchorColumn.
                                        if(getColumnClass(col).equals(Boolean.class))
                                            return;
                                        if(col == fLastAnchorColumn)
                                        {
                                            for(int i=0; i<fLastSelectedRows.length; i++)
                                            {
                                                if(fLastSelectedRows[i] == row)
                                                {
                                                    long now = newSelDate.getTime();
                                                    long then = fLastDateSelectionChanged.getTime();
                                                    if(sMultiClickInterval == -1)
                                                    {
                                                        Object property = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
                                                        if(property == null || !(property instanceof Integer))
                                                        {
                                                            sMultiClickInterval = 500;
                                                        }
                                                        else
                                                        {
                                                            sMultiClickInterval = ((Integer)property).intValue();
                                                        }  
                                                        // The buffer is a fifth of the multi-click interval.
                                                        // With the 500 ms fallback it is 100 ms. Both
                                                        // statics are filled in once, on the first
                                                        // qualifying click.
                                                        sEditModeSelChangeBuf = (int) sMultiClickInterval/5;
                                                    }
                                                    // A click only arms a rename if the selection last
                                                    // changed more than sEditModeSelChangeBuf ms ago.
                                                    // The click that selects the row updates
                                                    // fLastDateSelectionChanged just before this runs,
                                                    // so only a later click on an already selected row
                                                    // qualifies.
                                                    if(now - then > sEditModeSelChangeBuf)
                                                     {
                                                        // Only a click in the column recorded first in
                                                        // fColumnOrder schedules a rename.
                                                        if(col == fColumnOrder[0])
                                                        {   
                                                            if(sEditingTimer == null)
                                                                sEditingTimer = new Timer();
                                                            EditTT t = new EditTT(row, col);
                                                            // The rename is delayed by one multi-click interval.
                                                            // EditTT cancels itself on any mouse press, so the
                                                            // second click of a double click stops it and the
                                                            // file opens instead.
                                                            sEditingTimer.schedule(t, sMultiClickInterval);
                                                        }
                                                     }
                                                }
                                            }
                                        }
                                        // The column is recorded even when no rename was armed, so
                                        // the next click in this column can compare against it.
                                        fLastAnchorColumn = col;
                                        return;
                                    }
                                    me.consume();
                                    return;
                                }
                                // Clearing the selection on a click past the text is skipped on
                                // Macintosh unless PlatformInfo.isMacOSX_2() is true.
                                if ((!PlatformInfo.isMacintosh()) || (PlatformInfo.isMacOSX_2()))
                                 FileListTable.this.changeSelection(-1,-1,false, false);
                                me.consume();
                            }
                        }
                }
            }
            /**
             * One-shot timer task that starts an in-place rename. While pending it also listens to
             * the table, so any mouse press cancels it.
             */
            class EditTT extends TimerTask implements MouseListener
            {
                int fRow = -1;
                int fCol = -1;
                public EditTT(int row, int col)
                {
                    // The listener is added before scheduling so that a press arriving before the
                    // timer fires can cancel the task.
                    FileListTable.this.addMouseListener(this);
                    fRow = row;
                    fCol = col;
                }
                public void run()
                {
                    // run() executes on the java.util.Timer thread, so the edit itself is posted
                    // to the Swing event thread.
                    FileListTable.this.removeMouseListener(this);
                    SwingUtilities.invokeLater(new DoEdit());
                }
                /**
                 * Cancels the task and removes the mouse listener.  This method can be
                 * called repeatedly; the second and subsequent calls have no effect.
                 *
                 * @return true if this task is scheduled for one-time execution and has
                 * not yet run, or this task is scheduled for repeated execution.
                 * Returns false if the task was scheduled for one-time execution and
                 * has already run, or if the task was never scheduled, or if the task
                 * was already canceled.  (Loosely speaking, this method returns
                 * <tt>true</tt> if it prevents one or more scheduled executions from
                 * taking place.)
                 */
                public boolean cancel()
                {
                    // The listener is removed even if the task already ran; removing an absent
                    // listener has no effect.
                    FileListTable.this.removeMouseListener(this);
                    return super.cancel();
                }
                public void mousePressed(MouseEvent e){cancel();}
                public void mouseReleased(MouseEvent e){}
                public void mouseClicked(MouseEvent e) {}
                public void mouseEntered(MouseEvent e){}
                public void mouseExited(MouseEvent e) {}
                class DoEdit implements Runnable
                {
                    public void run()
                    {
                        // The filename is read from the selection when the edit starts, not when
                        // the click happened.
                        startRenameEditing(fRow, fCol, getSelectedItem());
                    }
                }
            }
        }

        class SelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent lse)
            {
                // Records the rows and the time of the change. The click-to-rename check compares
                // against both.
                fLastSelectedRows = getSelectedRows();
                fLastDateSelectionChanged = new Date();
                updateCommentBlock();
                enableEditCommands();
            }
        }
        class ColumnSelectionRecorder implements ListSelectionListener
        {
            public void valueChanged(ListSelectionEvent lse)
            {
                // Only the final event of a drag updates the anchor and time.
                if(!lse.getValueIsAdjusting())
                {
                    fLastAnchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                    fLastDateSelectionChanged = new Date();
                }
            }
        }
        private void startRenameEditing(int row, int col, String filename)
        {
            fEditing = true;
            // A rename that starts while fCurrentEditOperation is 18 is flagged as a new-file
            // rename. Either way the operation then becomes 13.
            if (fCurrentEditOperation == 18)
                fIsNewFileRename = true;
            else
                fIsNewFileRename = false;
            fCurrentEditOperation = 13;
            fCurrentlyEditingRow = row;
            fCurrentlyEditingCol = col;
            fCurrentFilename = filename;
            editCellAt(row,col);
            // Focus is moved to the editor only if it lacks it, so typed keys go into the cell
            // editor.
            if(!fEditor.getComponent().hasFocus())
            {
               fEditor.getComponent().requestFocus();
            }
        }

       }

    /**
     * A Comparator that compares objects based on their String representation,
     * using lower case strings.
     */
    private class LowerCaseComparator implements Comparator
    {
        /**
         * Compare two objects based on the string equivalent of their toString()
         * methods.
         * @param obj1 First Object involved in the comparison.
         * @param obj2 Second Object involved in the comparison.
         * @return int indicating the relative order of the two objects.
         *             <p>0 -- equal
         *             <p>+1 -- obj2 is before obj1
         *             <p>-1 -- obj1 is before obj2
         *         If the sort direction has been inverted, it returns the
         *         opposite values.
         *
         */
        public int compare(Object obj1, Object obj2)
        {
            // The arguments are compared in reverse, obj2 against obj1, ignoring case. When
            // getSortDirection() is true the sign is then flipped, so "a" against "B" gives -1 and
            // "a" sorts first. When it is false, the same pair gives +1. The result is always -1,
            // 0 or +1, and a null argument throws.
            int val = obj2.toString().toLowerCase().compareTo(obj1.toString().toLowerCase());
            if(!fSorter.getSortDirection())
                if(val < 0)
                    return(-1);
                else if(val > 0)
                    return(1);
                else
                    return(0);
            else
                if(val < 0)
                    return(1);
                else if(val > 0)
                    return(-1);
                else
                    return(0);
        }
    }

    private class ColumnOrderListener implements TableColumnModelListener
    {
        public void columnAdded(TableColumnModelEvent e) {}

        public void columnMarginChanged(ChangeEvent e) {}

        public void columnMoved(TableColumnModelEvent e)
        {
            // Starts from the stored order so hidden columns keep their remembered positions. Only
            // shown columns are looked up, because getColumnIndex throws for an identifier not in
            // the model.
            int[] order = getColumnOrder();
            int typeIndex = order[1];
            int sizeIndex = order[2];
            int modIndex = order[3];
            int descIndex = order[4];
            // The name column is always looked up, so it is assumed to be always shown.
            int nameIndex = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
            if(fShowFileTypes)
                typeIndex = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
            if(fShowFileSizes)
                sizeIndex = fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier());
            if(fShowModifiedDates)
                modIndex = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
            if(getShowHelp())
                descIndex = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
            setColumnOrder(new int[]{nameIndex, typeIndex, sizeIndex, modIndex, descIndex});
        }

        public void columnRemoved(TableColumnModelEvent e) {}

        public void columnSelectionChanged(ListSelectionEvent e) {}
    }

    class ShowDirsListener extends MJAbstractAction
    {
        public ShowDirsListener()
        {
            super(sRes.getString("filter.Folders"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowDirectories();
        }
    }

    class ShowRealtimeFilesListener extends MJAbstractAction
    {
        public ShowRealtimeFilesListener()
        {
            super(sRes.getString("filter.RealtimeFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowRealtimeFiles();
        }
    }

    class ShowStateflowFilesListener extends MJAbstractAction
    {
        public ShowStateflowFilesListener()
        {
            super(sRes.getString("filter.StateflowFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowStateflowFiles();
        }
    }

    class ShowPFilesListener extends MJAbstractAction
    {
        public ShowPFilesListener()
        {
            super(sRes.getString("filter.Pfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowPFiles();
        }
    }

    class ShowFigFilesListener extends MJAbstractAction
    {
        public ShowFigFilesListener()
        {
            super(sRes.getString("filter.Figurefiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowFigFiles();
        }
    }

    class ShowMdlFilesListener extends MJAbstractAction
    {
        public ShowMdlFilesListener()
        {
            super(sRes.getString("filter.Models"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMdlFiles();
        }
    }

    class ShowMexFilesListener extends MJAbstractAction
    {
        public ShowMexFilesListener()
        {
            super(sRes.getString("filter.MEXfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMexFiles();
        }
    }

    class ShowMatFilesListener extends MJAbstractAction
    {
        public ShowMatFilesListener()
        {
            super(sRes.getString("filter.MATfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMatFiles();
        }
    }

    class ShowMFilesListener extends MJAbstractAction
    {
        public ShowMFilesListener()
        {
            super(sRes.getString("filter.Mfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMFiles();
        }
    }

    class ShowAllFilesListener extends MJAbstractAction
    {
        public ShowAllFilesListener()
        {
            super(sRes.getString("filter.AllFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowAllFiles();
            // The filter actions are re-enabled after a toggle that affects the set of files
            // shown.
            enableFileFilters();
        }
    }

    class ShowMatlabFilesListener extends MJAbstractAction
    {
        public ShowMatlabFilesListener()
        {
            super(sRes.getString("filter.MATLABFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMatlabFiles();
            enableFileFilters();
        }
    }

    class AddSelFoldersWithSubsToPathAction extends MJAbstractAction
    {
        public AddSelFoldersWithSubsToPathAction()
        {
            super(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"));
        }
        public void actionPerformed(ActionEvent e)
        {
            addSelectedFoldersToPath(true);
        }
    }

    class AddSelFoldersToPathAction extends MJAbstractAction
    {
        public AddSelFoldersToPathAction()
        {
            super(sRes.getString("action.AddSelectedFoldersToPath"));
        }
        public void actionPerformed(ActionEvent e)
        {
            addSelectedFoldersToPath(false);
        }
    }

    class AddCurrentDirToPathAction extends MJAbstractAction
    {
        public AddCurrentDirToPathAction()
        {
            super(sRes.getString("action.AddCurrentDirectoryToPath"));
        }
        public void actionPerformed(ActionEvent e)
        {
            addCurrentDirectoryToPath();
        }
    }

    class PasteActionFromMenu extends AbstractPasteAction
    {
        public void actionPerformed(ActionEvent e)
        {
            setWaitCursorOnEventThread(true);
            paste(true);
            setWaitCursorOnEventThread(false);
        }
    }

    class PasteActionFromKeys extends AbstractPasteAction
    {
        public void actionPerformed(ActionEvent e)
        {
            setWaitCursorOnEventThread(true);
            paste(false);
            setWaitCursorOnEventThread(false);
        }
    }

    class CopyAction extends AbstractCopyAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // Copies through the static sFileView, not through the enclosing instance.
            sFileView.copy();
        }
    }

    class CutAction extends AbstractCutAction
    {
        public void actionPerformed(ActionEvent e)
        {
            cut();
        }
    }

    class FindAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            setWaitCursorOnEventThread(true);
            FindFiles.invoke();
            setWaitCursorOnEventThread(false);
        }
    }

    class BackspaceAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // Ignored while a cell is being edited, so Backspace edits the name instead of going
            // up a folder.
            if(!fFileTableView.isEditing())
                goUpDir();
        }
    }

    class HelpOnReportsAction extends MJAbstractAction
    {
        public HelpOnReportsAction()
        {
            super(sRes.getString("action.HelpReports"));
        }
        public void actionPerformed(ActionEvent e)
        {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"),
                    "matlab_env_directory_rpts");
        }
    }

    class SelectAllAction extends MJAbstractAction
    {
        public SelectAllAction()
        {
            super(MJUtilities.intlString("menuitem.SelectAll"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Ignored during editing so that select-all acts on the editor text.
            if(!fFileTableView.isEditing())
                selectAllFiles();
        }
    }

    class ShiftDeleteAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // Ignored during editing so that the key edits the name instead of deleting files.
            if(!fFileTableView.isEditing())
                deleteSelectedFiles(true);
        }
    }

    class DeleteAction extends MJAbstractAction
    {
        public DeleteAction()
        {
            super(sRes.getString("action.Delete"));
        }
        public void actionPerformed(ActionEvent e)
        {
            if(!fFileTableView.isEditing())
                deleteSelectedFiles(false);
        }
    }
 
}
