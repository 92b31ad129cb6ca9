/*
 * Shows a list of build errors in a sortable four-column PropertyTable and links each row to the
 * code view. A row click, or showFirstError, goes through showError, which hands the error to the
 * CodePane and selects its function in the call-tree combo box. A context menu opens the error's
 * file in the MATLAB editor at the error line. The table component carries a client property
 * pointing back to this object, and dispose releases the underlying table.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableContextMenuCustomizer;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Table for build errors.
 */
public final class BuildErrorTable {
    private final File fEntryPoint;
    private final ConversionModel fConversionModel;
    private final CodePane fCodePane;
    private final CallTreeComboBox fComboBox;
    private final PropertyTable<BuildError> fTable;
    private final List<BuildError> fErrors;

    public BuildErrorTable(final File entryPoint,
                           final ConversionModel conversionModel,
                           final CodePane codePane,
                           final CallTreeComboBox comboBox,
                           final List<BuildError> errors) {
        fEntryPoint = entryPoint;
        // A private copy, so showFirstError scans the errors as they were at construction even if
        // the caller later changes its list.
        fErrors = new ArrayList<>(errors);
        fComboBox = comboBox;
        fCodePane = codePane;
        fConversionModel = conversionModel;

        final List<PropertyTableColumn<BuildError>> columns = new ArrayList<>();

        columns.add(new SeverityColumn());
        columns.add(new FunctionColumn());
        columns.add(new LineColumn());
        columns.add(new MessageColumn());

        final List<PropertyTableNode<BuildError>> rows = new ArrayList<>();

        // One node per error, holding that error as its only value; the columns, click action and
        // context menu read their BuildError from it.
        for (final BuildError error : errors) {
            rows.add(new PropertyTableNode<>(null, false,
                    Arrays.asList(error)));
        }

        final PropertyTableModel<BuildError> model = new PropertyTableModel<>(columns, rows);

        fTable = new PropertyTable<>(model);
        fTable.setName("error.table");
        fTable.setColumnWeights(new double[]{0.05, 0.20, 0.05, 0.70});
        fTable.setClickAction(new ParameterRunnable<BuildError>() {
            @Override
            public void run(final BuildError build) {
                showError(build);
            }
        });

        fTable.setSortable(true);

        fTable.setContextMenuCustomizer(new PropertyTableContextMenuCustomizer() {
            @Override
            public void customize(final MJPopupMenu menu, final int row, final int column) {
                menu.add(new MJAbstractAction(CoderResources.getString("f2f.action.openInEditor")) {
                    public void actionPerformed(final ActionEvent e) {
                        // Uses the row and column captured when the menu was built to fetch the
                        // clicked error.
                        final BuildError error = fTable.getModel().getValue(row, column);

                        // Moves the caret to the error's line at column 1.
                        MLEditorServices.getEditorApplication()
                                .openEditor(error.getFunction().getFile())
                                .goToLine(error.getLine(), 1);
                    }
                });
            }
        });

        // Lets this table be found from its component
        fTable.getComponent().putClientProperty(getClass().getName(), this);
    }

    public void dispose() {
        fTable.dispose();
    }

    /**
     * Only the first ERROR or FATAL entry in list order is shown; if the list holds only INFO and
     * WARNING entries, nothing happens.
     */
    public void showFirstError() {
        for (final BuildError error : fErrors) {
            if (error.getSeverity() == BuildErrorSeverity.FATAL ||
                    error.getSeverity() == BuildErrorSeverity.ERROR) {
                showError(error);
                return;
            }
        }
    }

    /**
     * Used both for row clicks and by showFirstError.
     */
    public void showError(final BuildError error) {
        // The extension is lowercased first, so an extension of P, or any extension containing mex
        // such as MEXW64, also makes the method return without displaying anything.
        final String extension = new FileLocation(error.getFunction().getFile())
                .getExtension().toLowerCase();
        if (extension.equals("p") || extension.contains("mex")) {
            return;
        }
        // An error is flagged as outside the call tree only when its file is not the entry point
        // and the conversion model does not know its function; the code pane receives this flag.
        boolean isOutsideCallTree = !error.getFunction().getFile().equals(fEntryPoint) &&
                !fConversionModel.hasFunction(error.getFunction());
        fCodePane.displayError(error, isOutsideCallTree);
        fComboBox.selectSilently(error.getFunction(), true);
    }

    public JComponent getComponent() {
        return fTable.getComponent();
    }

    private class SeverityColumn extends AbstractPropertyTableColumn<BuildError> {
        public SeverityColumn() {
            super(CoderResources.getString("build.error.column.severity"));
        }

        public String getText(final BuildError error) {
            return error.getSeverity().toString();
        }

        /**
         * The decorator suppresses text, so the severity name from getText is not drawn and only
         * the icon appears.
         */
        public PropertyTableDecorator<BuildError> getDecorator() {
            return new PropertyTableDecorator<BuildError>() {
                @Override
                public boolean shouldPaintText(final BuildError error) {
                    return false;
                }

                @Override
                public void paintDecoration(final CellPaintContext<BuildError> context,
                                            final Graphics2D g2d,
                                            final VirtualComponentManager columns,
                                            final Color parentBackground,
                                            final Color parentForeground) {
                    BuildError issue = context.getValue();
                    Rectangle2D cell = context.getCellRect();

                    // The icon sits 12 pixels in from the left edge, and the minus 8 centers an
                    // icon 16 pixels tall: for a cell at y 48 with height 24, it is drawn at 48 +
                    // 12 - 8 = 52.
                    issue.getSeverity().getIcon().paintIcon(
                            fTable.getComponent(),
                            g2d,
                            (int) (cell.getX() + 12),
                            (int) (cell.getY() + cell.getHeight() / 2 - 8));
                }
            };
        }
    }

    private class FunctionColumn extends AbstractPropertyTableColumn<BuildError> {
        public FunctionColumn() {
            super(CoderResources.getString("build.error.column.function"));
        }

        public String getText(final BuildError error) {
            return error.getFunction().getName();
        }
    }

    private class LineColumn extends AbstractPropertyTableColumn<BuildError> {
        public LineColumn() {
            super(CoderResources.getString("build.error.column.line"));
        }

        public String getText(final BuildError error) {
            return Integer.toString(error.getLine());
        }
    }

    private class MessageColumn extends AbstractPropertyTableColumn<BuildError> {
        public MessageColumn() {
            super(CoderResources.getString("build.error.column.message"));
        }

        /**
         * For example, an anchor like a href to File: foo.m Line: 3 Column: 5 followed by the
         * closing tag and then the text Undefined leaves just " Undefined", because the pattern
         * requires the File:, .m Line:, digits, Column:, digits sequence inside the anchor.
         */
        public String getText(final BuildError error) {
            // Strips file/line hyperlinks from the message
            return error.getMessage().replaceAll(
                    "\\<a href=.*\\>" +
                            "\\QFile: \\E.*" +
                            "\\Q.m Line: \\E\\d*\\Q Column: \\E\\d*\\s*" +
                            "\\</a\\>",
                    ""
            );
        }
    }
}
