/*
 * Holds the single, process-wide list of entered commands and lets callers walk it backward and
 * forward like a list iterator, including prefix searches. A static initializer builds the
 * instance and fills it from disk through CmdHistoryIO. During that load a flag makes add skip
 * saving and makes navigation calls return false, null or ERROR. All navigation goes through
 * resetIterator, which rebuilds the underlying iterator from the marker in fMostRecent, while add
 * uses the saved-lines preference and a pending flag to decide when to write the list back.
 */
package com.mathworks.mde.cmdhist;

import java.util.ListIterator;
import java.util.Vector;

/**
 * The actual command history container.
 */
public class CmdHistory implements ListIterator
{
    /**
     * Index of the entry last returned by navigation, or a marker: -1 rebuilds the iterator after
     * the newest entry, -2 before the oldest.
     */
    private int fMostRecent = -1;
    private Vector fList = new Vector(25, 10);
    private ListIterator fListIterator = null;
    /**
     * Starts at -1 and counts every accepted add, including those made during loading; save sets
     * it back to 0.
     */
    private int fCommandsAddedSinceLastSave = -1;
    /**
     * Set when the save threshold is reached by an add that does not return to the top, so that
     * the next add that does return to the top saves.
     */
    private boolean fSavePending = false;
    private String fLastCommand = "";
    private static CmdHistory sHistory;
    private HistoryChangedListener fListener;

    private static boolean sHistoryLoading = false;
    /**
     * Kept apart from the -1 and -2 markers and from any real index.
     */
    private static int ERROR = -3;	/* index returned while the history is loading */

    static {
        /* Create the single instance of this history. */
        sHistory = new CmdHistory();

        sHistoryLoading = true;
        CmdHistoryIO.loadHistory();	// Load history from file
        sHistoryLoading = false;
        // fMostRecent is still -1 after loading, so this places the iterator after the newest
        // entry.
        sHistory.resetIterator();
    }

    private CmdHistory() {
        reset();
    }

    Vector getHistoryCommands() {
        return fList;
    }

    String[] getSessionHistory() {
        // Collect the commands entered after the last tag line
        Vector additional = new Vector();
        // Walks back from the newest entry and stops at the first tag line, so only commands after
        // the latest tag are returned; with no tag the whole list is returned, and an empty list
        // gives an empty array.
        for(int i = fList.size() - 1; i >= 0; i--) {
            String current = (String) fList.elementAt(i);
            if(current.startsWith("%--"))	// Tag line
                break;
            additional.insertElementAt(current, 0);	// Insert in correct order
        }
        return (String[]) additional.toArray(new String[additional.size()]);
    }

    String[] getAllHistory() {
        // No need to copy - Vector elements are immutable,
        // toArray() creates a copy.
        String[] elementArray = new String[fList.size()];
        return (String[]) fList.toArray(elementArray);
    }

    public void save() {
        // If prefs say save command lines, then do so.
        if (CmdHistoryPrefs.getNumCommandsToSave() != CmdHistoryPrefs.NEVER_SAVE) {
            // Only NEVER_SAVE skips writing; SAVE_QUIT still saves on an explicit call.
            CmdHistoryIO.saveHistory();

            // Reset # of lines added since last save
            fCommandsAddedSinceLastSave = 0;
        }
    }

    /*******************************************************************************
     * Register as a CmdHistoryChange listener.
     ******************************************************************************/
    void addHistoryChangedListener(HistoryChangedListener listener)
    {
        fListener = listener;
    }

    /*******************************************************************************
     * Add a command into the history, saving the history if needed.
     ******************************************************************************/
    public void add(Object command, boolean alwaysReturnToTop) {
        // Compares against the untrimmed previous command, and this check never drops a repeated
        // "end".
        if(!CmdHistoryPrefs.getSaveDuplicates() && fLastCommand.equals(command) && 
           !command.toString().trim().equals("end")) {
            return;
        }

        if(!CmdHistoryPrefs.getSaveExitQuit() && (command.equals("exit") || command.equals("quit"))) {
            return;
        }
        // Store a trimmed copy to avoid leading and trailing spaces
        fList.add(command.toString().trim());

        //store number added
        fCommandsAddedSinceLastSave++;

        //store last command
        fLastCommand = (String) command;

        // Nothing is saved during loading, and negative preference values skip the threshold
        // check. Example: with 5 lines to save, the add that brings the count to 5 saves at once
        // when alwaysReturnToTop is true; otherwise it only sets fSavePending.
        if (!sHistoryLoading) {
            int numCmds = CmdHistoryPrefs.getNumCommandsToSave();
            if (numCmds >= 0) {
                if (alwaysReturnToTop && (fCommandsAddedSinceLastSave >= numCmds || fSavePending)) {
                    save();
                    fSavePending = false;
                } else if (fCommandsAddedSinceLastSave >= numCmds && !alwaysReturnToTop) {
                    fSavePending = true;
                }
            }
        }

        if (fListener != null) {
            fListener.commandAdded(fList.size() - 1, alwaysReturnToTop);
        }
    }

    public void add(Object command) {
        add(command, true);
    }

    /*******************************************************************************
     * Get the singleton instance of the history.
     ******************************************************************************/
    public static CmdHistory getInstance() {
        return sHistory;
    }

    /**
     * Reports no further entry once the last returned one is the newest, even before the iterator
     * itself runs out.
     */
    public boolean hasNext()
    {
        if (!resetIterator())
            return false;
    
        // Return false if at the last command entered.
        if ((fMostRecent != (fList.size() - 1)))
            return fListIterator.hasNext();
        else
            return false;
    }

    public boolean hasPrevious() {
        if (!resetIterator())
            return false;
    
        return fListIterator.hasPrevious();
    }

    public Object next() {
        if (!resetIteratorForNext())
            return null;
    
        if (!fListIterator.hasNext()) {
            // Running off the end yields an empty string rather than null; null only comes while
            // loading.
            return "";
        } else {
            // nextIndex is read before advancing, so fMostRecent ends up holding the index of the
            // entry about to be returned.
            int index = nextIndex();
            if (index != ERROR)
                fMostRecent = index;
            return fListIterator.next();
        }
    }

    public Object next(String substring) {
        if (substring.equals(""))
            return next();

        if (!resetIteratorForNext())
            return null;

        boolean found = false;
        String next = "";

        // Scans forward from the current position for the first entry starting with the prefix; no
        // match returns null and leaves the cursor at the end.
        while ((!found) && (fListIterator.hasNext())) {
            next = (String)fListIterator.next();
            if (next.startsWith(substring)) {
                found = true;
            }
        }

        if (!found) {
            next = null;
        } else {
            // Steps back so the cursor sits just before the match and fMostRecent equals its
            // index; the next call's resetIteratorForNext then steps over the match instead of
            // returning it again.
            fListIterator.previous();
            int index = nextIndex();
            if (index != ERROR)
                fMostRecent = index;
        }

        return next;
    }

    public int nextIndex() {
        if (!resetIterator())
            return ERROR;

        return fListIterator.nextIndex();
    }

    public Object previous() {
        if (!resetIteratorForPrevious())
            return null;

        if (!fListIterator.hasPrevious()) {
            return null;  
        } else {
            int index = previousIndex();
            if (index != ERROR)
                fMostRecent = index;
            return fListIterator.previous();
        }
    }

    public Object previous(String substring) {
        if (substring.equals(""))
            return previous();

        if (!resetIteratorForPrevious())
            return null;

        boolean found = false;
        Object prev = "";

        // Each step goes through previous(), so fMostRecent tracks every entry passed over.
        while ((!found) && (fListIterator.hasPrevious())) {
            prev = previous();
            if (((String)prev).startsWith(substring)) {
                found = true;
            }
        }

        // On no match, fMostRecent goes back to -1 so the next call starts again from the newest
        // entry.
        if (!found) {
            prev = null;

            // If based on substring no cmds found, reset iteration
            fMostRecent = -1;
        }

        return prev;
    }

    public int previousIndex() {
        if (!resetIterator())
            return ERROR;

        return fListIterator.previousIndex();
    }

    public void remove() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public void remove(int index) {
        if (!resetIterator())
            return;

        // When the newest entry is removed, the duplicate check must compare against the entry
        // that becomes newest, or "" when none is left.
        if (index == fList.size()-1) {
            if (fList.size() > 1) {
                fLastCommand = (String)fList.get(fList.size()-2);
            } else {
                fLastCommand = "";
            }
        }

        // Vector iterators fail after a removal not made through them. The cursor position is
        // therefore recorded, shifted down by one when an earlier entry goes, and a fresh iterator
        // is opened there. Example: cursor at 6, removing index 2 reopens at 5.
        int tempIndex = fListIterator.nextIndex();
        fList.removeElementAt(index);
        if (index < tempIndex) {
            tempIndex--;
        }
        fListIterator = fList.listIterator(tempIndex);

        if (fListener != null) {
            fListener.commandRemoved(index);
        }
    }

    public void removeAll()
    {
        if (!resetIterator())
            return;

        fLastCommand = "";
        fList.removeAllElements();
        // Marker -1 makes the next navigation open an iterator on the now empty list.
        reset();

        if (fListener != null)
        {
            fListener.allCommandsRemoved();
        }
    }

    public void reset() {
        fMostRecent = -1;
    }

    void resetAtTop() {
        // Lets a full walk from the oldest entry, as done when saving, begin with the first entry.
        fMostRecent = -2;
    }

    public void set(Object o)
    {
        throw new UnsupportedOperationException("Unsupported");
    }

    private boolean resetIteratorForNext() {
        if (!resetIterator())
            return false;

        // After previous() the cursor sits just before the entry it returned, so stepping over it
        // keeps next() from repeating that entry. Example: previous() returned index 4, so
        // nextIndex is also 4, and next() returns index 5.
        if ((fMostRecent == fListIterator.nextIndex()) && fListIterator.hasNext())
            fListIterator.next();

        return true;
    }

    private boolean resetIteratorForPrevious() {
        if (!resetIterator())
            return false;

        // After next() the cursor sits just after the returned entry, so one step back makes
        // previous() return the entry before it; no step is taken when that entry is index 0.
        if ((fMostRecent == previousIndex()) && (fMostRecent > 0))
            fListIterator.previous();

        return true;
    }

    private boolean resetIterator() {
        // Prevent the routine from doing work while loading the history.
        if (sHistoryLoading)
            return false;

        // Only the two markers rebuild the iterator; any other value keeps the existing one and
        // its cursor.
        if (fMostRecent == -1) {
            fListIterator = fList.listIterator(fList.size());
        } else if (fMostRecent == -2) {
            fListIterator = fList.listIterator();
        }

        return true;
    }
}
