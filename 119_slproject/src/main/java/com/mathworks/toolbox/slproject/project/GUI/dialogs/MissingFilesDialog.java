package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.widgets.HTMLLabel;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.RequiredFilesValidator.Problem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.TableColumn;

/**
 * Dialog to present files that allows the user to choose to continue their
 * operation or not.
 */
public class MissingFilesDialog extends ProjectDialog {

    public static final String TABLE_NAME = "MissingFileProblemTable";

    /**
     * These values are what each button stores into fResult.
     */
    private static final boolean CONTINUE = true;
    private static final boolean CANCEL = false;

    /**
     * If the window is dismissed without pressing either button, the result stays false (cancel).
     */
    private static final boolean DEFAULT_VALUE = CANCEL;
    private static final int PREFERRED_WIDTH  = ResolutionUtils.scaleSize(600);
    // This dialog box appears too large if the table is too big, so
    // I explicitly set the default amount of rows to be 5
    private static final int MIN_NUMBER_ROW = 5;

    /**
     * This holds the user's choice. It is written by the button listeners and read after show()
     * returns.
     */
    private final AtomicBoolean fResult = new AtomicBoolean(DEFAULT_VALUE);

    /**
     * Creates a dialog to inform user of missing/invalid files
     * 
     * @param filePathMappedToProblem map of problem files to their respective problems
     * @param renderingOwner swing component that will render the dialog 
     */
    private MissingFilesDialog(Map<String, Problem> filePathMappedToProblem,
                               Component renderingOwner) {
        
        // The owner frame comes from renderingOwner. With a null owner, JOptionPane supplies its
        // shared root frame.
        super(SlProjectResources.getString("interface.project.shareComponents.MissingFilesWarning.title"),
              JOptionPane.getFrameForComponent(renderingOwner));

        final MJLabel icon = new MJLabel(DialogIcon.WARNING_32x32.getIcon());
        // The count picks the singular or plural header text.
        final JComponent header = createHeader(filePathMappedToProblem.size());
        final JButton continueButton = createButton("ui.button.continueAnyway",
            "MissingFilesDialog.continue", CONTINUE);
        final JButton cancelButton = createButton("ui.button.cancel", "MissingFilesDialog.cancel", CANCEL);
        final JComponent table = createTable(filePathMappedToProblem);

        final Container contentPane = getContentPane(); 
        final GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        
        // @formatter:off
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(icon, Alignment.LEADING)
                .addComponent(header))
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addComponent(table)
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(Alignment.CENTER)
                .addComponent(continueButton)
                .addComponent(cancelButton)));
    
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addComponent(icon)
                .addGroup(layout.createParallelGroup()
                    .addComponent(header)
                    .addComponent(table)))
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(continueButton)
                .addComponent(cancelButton)));
        // @formatter:on

        pack();
        // With no owner, the dialog is centred on the desktop main frame instead.
        setLocationRelativeTo(renderingOwner == null ? MatlabDesktopServices.getDesktop().getMainFrame() : renderingOwner);
        // The packed size becomes the minimum, so the user can enlarge the dialog but not shrink
        // it.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Creates the header text of the dialog.
     * 
     * @param size the # of problem files
     * 
     * @return a new label containing the specified text
     */
    private JComponent createHeader(int size) {
        // Exactly 1 uses the singular text. Every other count, including 0, uses the plural text
        // with the number filled in.
        final HTMLLabel label = new HTMLLabel((size == 1) ? SlProjectResources.getString("interface.project.shareComponents.MissingFilesWarning.header.one") : SlProjectResources.getString("interface.project.shareComponents.MissingFilesWarning.header.more",
            Integer.toString(size)));
    
        final JComponent component = label.getComponent();
        component.setName("MissingFilesDialog.Header");
    
        // The width is pinned at the scaled 600 px. Because the header and table share a column,
        // this sets the packed width of that column.
        component.setPreferredSize(new Dimension(PREFERRED_WIDTH,
            component.getMinimumSize().height));
        return component;
    }
    
    /**
     * Creates the missing files table with their respective problems.
     * 
     * @param filePathMappedToProblem map with problem files and its problem
     * @return new table with missing file and problem columns
     */
    private static JComponent createTable(Map<String, Problem> filePathMappedToProblem) {
        // Sorting ignores case, so "b.m", "A.m", "C.m" becomes "A.m", "b.m", "C.m".
        final List<String> sortedFilenames = new ArrayList<String>(filePathMappedToProblem.keySet());
        Collections.sort(sortedFilenames, String.CASE_INSENSITIVE_ORDER);

        String[][] filenameAndProblemArray = new String[sortedFilenames.size()][2];
        
        for (int i=0; i<sortedFilenames.size(); i++) {
            String file = sortedFilenames.get(i);
            // populate each row of the table with its filename and problem
            filenameAndProblemArray[i][0] = file;
            // The key comes from the map's own key set, so the lookup finds an entry for it.
            filenameAndProblemArray[i][1] = filePathMappedToProblem.get(file).toString();
        }
        
        final String fileTitle = SlProjectResources.getString("interface.project.shareComponents.MissingFilesWarning.fileColumnHeader");
        final String problemTitle = SlProjectResources.getString("interface.project.shareComponents.MissingFilesWarning.problemColumnHeader");
        JTable table = new MJTable(filenameAndProblemArray, new String[] {fileTitle, problemTitle}) {
            /**
             * Override getToolTipText to allow for dynamic tool tip values based
             * on the max column size and the size of the value string
             */
            @Override
            public String getToolTipText(MouseEvent event) {
                final Point ptToolTip = event.getPoint();
                final int col = columnAtPoint(ptToolTip);
                final int row = rowAtPoint(ptToolTip);
                // rowAtPoint returns -1 below the last row, so no tooltip appears there.
                if (row < 0) {
                    return null;
                } else {
                    final int columnSize = getCellRect(row, col, false).width;
                    final String toolTipText = getValueAt(row, col).toString();
                    // The full text appears as a tooltip only when it is wider than its cell. For
                    // example, text 240 px wide in a 200 px cell gets a tooltip; 180 px text does
                    // not.
                    if (getFontMetrics(getFont()).stringWidth(toolTipText) > columnSize) {
                        return toolTipText;
                    } else {
                        return null;
                    }
                }
            }
            
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                // The viewport height is fixed at five rows. A 16 px row height gives 80 px, and
                // more rows scroll.
                return new Dimension(super.getPreferredSize().width,
                    getRowHeight() * MIN_NUMBER_ROW);
            }
            
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // The table is always sized to the viewport width, so no horizontal scroll bar
                // appears.
                return true;
            }
        };
        // Disabled, so cells cannot be selected or edited. The table is display-only.
        table.setEnabled(false);
        table.setShowGrid(false);
        
        // set the problem column to be just the appropriate size
        TableColumn column = table.getColumn(problemTitle);
        // The problem column is as wide as its widest problem text plus a scaled 5 px margin. For
        // example, 120 px text gives 125 px at normal scale.
        final int problemColumnWidth = computeMaxProblemWidth(table, filePathMappedToProblem.values()) + ResolutionUtils.scaleSize(5);
        // The maximum width stops the problem column from growing when the table is resized.
        column.setMaxWidth(problemColumnWidth);
        column.setPreferredWidth(problemColumnWidth);
        // With auto-resize off, columns keep the widths set here instead of being redistributed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        table.setFillsViewportHeight(true);
        table.setName(TABLE_NAME);
        
        return new MJScrollPane(table);
    }

    /**
     * Finds the widest String in the problemColumn of the table, and returns its width
     * 
     * @param mjTable the table
     * @param problems the problems inside the problem column
     * 
     * @return the width of the widest String
     */
    private static int computeMaxProblemWidth(JTable mjTable, Collection<Problem> problems) {
        // A floor of 1 means an empty map still yields a positive width, giving 1 + 5 scaled px.
        int maxWidth = 1; // set to 1 as floor (no negative widths)
        final FontMetrics fontMetrics = mjTable.getFontMetrics(mjTable.getFont());
        
        // Duplicate problems are measured only once.
        for (Problem problem : new HashSet<Problem>(problems)) {
            String problemFormat = problem.toString();
            final int problemWidth = fontMetrics.stringWidth(problemFormat);
            if (problemWidth > maxWidth) {
                maxWidth = problemWidth;
            }
        }
        
        return maxWidth;
    }

    /**
     * Creates a button with its respective parameters.
     * 
     * @param textKey the catalog key for the text
     * @param buttonName the name of the button
     * @param value the value the button will set the fResult
     * 
     * @return a new JButton with its parameters
     */
    private JButton createButton(String textKey, String buttonName,
                                 final boolean value) {
        
        final JButton cancel = new MJButton(SlProjectResources.getString(textKey));
        cancel.setName(buttonName);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The value is stored before hiding, because show() in userDecidesToContinue
                // returns on hide and the result is read straight after.
                fResult.set(value);
                hide();
            }
        });

        return cancel;
    }

    /**
     * Determines whether the user would like to continue their operation, with
     * the acknowledged missing files.
     * 
     * @param filePathMappedToProblem path of problem files to their respective problems
     * @param renderingOwner swing component that will render the dialog 
     * 
     * @return if the user choose the continue button
     */
    @ThreadCheck(access = NotEDT.class)
    public static boolean userDecidesToContinue(final Map<String, Problem> filePathMappedToProblem,
                                                final Component renderingOwner) {
        
        try {
            // The dialog is built and shown on the EDT while this thread waits for the answer. For
            // that reason this method must not be called on the EDT.
            return ThreadUtils.callOnEDT(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    final MissingFilesDialog missingFilesDialog = new MissingFilesDialog(filePathMappedToProblem, renderingOwner);
                    missingFilesDialog.show();
                    // Disposing does not clear fResult, so the answer is still readable
                    // afterwards.
                    missingFilesDialog.dispose(); // Releases the dialog's resources.
                    return missingFilesDialog.getResult();
                }
            });
        
        } catch (InterruptedException ie) {
            // dispatcher thread has been interrupted e.g. for shutdown
        } catch (ExecutionException ee) {
            // failed to show the dialog - abort the code
        }
        // If the wait is interrupted or showing the dialog fails, the operation is treated as
        // cancelled.
        return CANCEL;
    }

    /**
     * Gets the result stored in fResult
     * 
     * @return fResult
     */
    private boolean getResult() {
        return fResult.get();
    }

}
