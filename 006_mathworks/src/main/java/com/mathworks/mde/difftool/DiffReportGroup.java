package com.mathworks.mde.difftool;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.desk.DTGroupAdapter;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupEvent;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JMenu;

/**
 * A group for all the DiffReport components. This group features a "standardized" toolbar with the
 * open and new actions, and disallows dnd
 */

public class DiffReportGroup extends DTGroupBase implements DiffReportImplementor {

    /**
     * Created lazily. getInstance is synchronized so concurrent first calls still produce one
     * group.
     */
    private static DiffReportGroup sInstance = null;
    private final String fGroupName;

    public static synchronized DiffReportGroup getInstance() {
        if (sInstance == null) {
            sInstance = new DiffReportGroup();
        }
        return sInstance;
    }

    private DiffReportGroup() {
        // The title doubles as the group name under which listeners and members are looked up.
        fGroupName = DiffToolUtils.FILE_COMPARISONS;
        setTitle(fGroupName);
        MJToolBar toolbar = new MJToolBar();
        toolbar.setFloatable(false);
        toolbar.add(new NewAction());
        toolbar.add(new OpenAction());
        setToolBar(toolbar);
        setDropListener(DiffToolUtils.getIgnoreAllDragTargetListener());
        setMenuBar(createGroupMenuBar());
        setNeverReopenEmpty(true);
    }

    @Override
    protected void setParentDesktop(final Desktop desktop) {
        // We need to install this listener after we receive the desktop object
        super.setParentDesktop(desktop);

        // Registered under fGroupName, so it fires for this group only. An empty group gets a
        // blank file report.
        desktop.addGroupListener(fGroupName, new DTGroupAdapter() {
            public void groupOpened(DTGroupEvent e) {
                // If no one else opened the group, open an empty one.
                if (desktop.getGroupMembers(fGroupName).length == 0) {
                    createEmptyReport();
                }
            }
        });
    }

    private MJMenuBar createGroupMenuBar() {
        MJMenuBar menubar = new MJMenuBar();
        JMenu fileMenu = new MJMenu();
        DTMenuMergeTag.FILE.setTag(fileMenu);

        NewAction newAction = new NewAction();
        fileMenu.add(newAction);
        DTMenuMergeTag.NEW.setTag(newAction);

        OpenAction openAction = new OpenAction();
        fileMenu.add(openAction);
        DTMenuMergeTag.OPEN.setTag(openAction);

        menubar.add(fileMenu);
        return menubar;
    }

    /**
     * Always a FileDiffReport, since that type can start empty and have its files chosen later.
     */
    private static FileDiffReport createEmptyReport() {
        // Create an empty FileDiffReport and add it to the desktop.
        FileDiffReport newReport = new FileDiffReport();
        addToDesktop(newReport);
        return newReport;
    }

    static class NewAction extends AbstractNewAction {
        NewAction() {
            // Use MessageFormat.format to replace {0}
            setName(MessageFormat.format(DiffToolUtils.intlString("fileDiffAction.NewFileComparison"),
                                         DiffToolUtils.NEW_FILE_COMPARISON));
        }

        public void actionPerformed(ActionEvent e) {
            createEmptyReport();
        }
    }

    static class OpenAction extends AbstractOpenAction {
        public void actionPerformed(ActionEvent e) {
            openNewDiff();
        }
    }

    /**
     * Open a new, empty diff report and let the user select a file for it.
     */
    static void openNewDiff() {
        // The FileDiffReport knows how opening the diff report works.
        FileDiffReport report = createEmptyReport();
        // The report is already on the desktop when openFile runs.
        report.openFile(true);
    }

    /**
     * Add a DiffReport to the desktop.
     * @param diffReport the report to add
     */
    private static void addToDesktop(DiffReport diffReport) {
        // getTitle is read before the client opens, so it must work on a freshly built report.
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.addClient(diffReport, diffReport.getTitle());
    }

    //
    // DiffReportImplementor: each report is created and added on the event dispatch thread
    //
    public void showUnsavedChangesDiff(final String absoluteFileName, final String unsavedText,
            final int numChars) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final UnsavedChangesDiffReport unsavedChangesDiff =
                    new UnsavedChangesDiffReport(absoluteFileName, unsavedText, numChars);
                addToDesktop(unsavedChangesDiff);
            }
        });
    }

    public void showFileDiff(final String leftFileName, final String rightFileName, final int numChars) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final FileDiffReport fileDiff = new FileDiffReport(leftFileName, rightFileName, numChars);
                addToDesktop(fileDiff);
            }
        });
    }

    public void showHTMLReport(final String html, final String title) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final HTMLTextDiffReport htmlDiff = new HTMLTextDiffReport(html, title);
                addToDesktop(htmlDiff);
            }
        });
    }
}
