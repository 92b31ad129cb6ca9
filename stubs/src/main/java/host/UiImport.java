package host;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mde.dataimport.CancelEvent;
import com.mathworks.mde.dataimport.FilePreviewEvent;
import com.mathworks.mde.dataimport.FilePreviewListener;
import com.mathworks.mde.dataimport.FinishEvent;
import com.mathworks.mde.dataimport.ImportCompletionListener;
import com.mathworks.mde.dataimport.ImportProxy;
import com.mathworks.mde.dataimport.ImportWizardContents;
import com.mathworks.mde.dataimport.VariableListDelimiterEvent;
import com.mathworks.mde.dataimport.VariableListEvent;
import com.mathworks.mde.dataimport.VariableListListener;
import com.mathworks.mde.dataimport.VariablePreviewEvent;
import com.mathworks.widgets.wizard.WizardFrame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Part of the engine stand-in (see com.mathworks.jmi.NativeMatlab): the engine's uiimport, the
 * importer behind the import wizard. It opens the wizard (com.mathworks.mde.dataimport) on a
 * file and answers the wizard's requests through its ImportProxy, for delimited text only: the
 * file's first lines as the preview, with the column separator and the header lines it finds;
 * the numbers below the header lines as the variable "data" (a double matrix), and the last
 * header line's fields as its column names; a variable's values for the preview tabs. Finish
 * assigns the chosen variables in the engine's base workspace: "data" whole, or one column
 * vector per column name. Images, movies, sounds and the clipboard are not read.
 */
public final class UiImport implements FilePreviewListener, VariableListListener, ImportCompletionListener {

    private static final int PREVIEW_LINES = 100;
    private static final String[] SEPARATORS = { ",", "\t", ";", " " };

    private final ImportProxy fProxy;
    private List<String> fLines = new ArrayList<String>();
    private String fDelimiter;
    private int fHeaderLines;
    private double[][] fData = new double[0][];
    private String[] fColumnNames;

    private UiImport(ImportProxy proxy) {
        fProxy = proxy;
    }

    /** uiimport(file): the wizard on the file (no file: the wizard asks for one). */
    public static void open(String fileName) {
        ImportWizardContents contents = fileName == null ? new ImportWizardContents()
                : new ImportWizardContents(false, new File(fileName), null, -1, null, null, null, null, null,
                        null, null, null);
        UiImport importer = new UiImport(contents.getImportProxy());
        contents.getImportProxy().addFilePreviewListener(importer);
        contents.getImportProxy().addVariableListListener(importer);
        contents.getImportProxy().addImportCompletionListener(importer);
        contents.getImportProxy().registrationCompleted();
        new WizardFrame(contents).setVisible(true);
    }

    public void filePreviewEvent(final FilePreviewEvent event) {
        later(() -> preview(event));
    }

    private void preview(FilePreviewEvent event) {
        fLines = new ArrayList<String>();
        if (event.getFile() != null) {
            try {
                fLines = Files.readAllLines(event.getFile().toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // an unreadable file previews as empty
            }
        }
        fDelimiter = findDelimiter(fLines);
        fHeaderLines = findHeaderLines(fLines, fDelimiter);
        parse();
        StringBuilder text = new StringBuilder();
        for (String line : fLines.subList(0, Math.min(PREVIEW_LINES, fLines.size()))) {
            text.append(line).append('\n');
        }
        fProxy.reportFilePreview(text.toString(), fHeaderLines, fDelimiter);
    }

    public void variableListEvent(VariableListEvent event) {
        later(this::reportList);
    }

    private void reportList() {
        String[][] list = variableList();
        fProxy.reportVariableList(0, list[0], list[1], bytes(), list[2], null, null, fColumnNames, null,
                NativeWorkspace.names());
    }

    public void variableListDelimiterEvent(final VariableListDelimiterEvent event) {
        later(() -> reportList(event.getDelimiter(), event.getHeaderLines()));
    }

    private void reportList(String delimiter, int headerLines) {
        fDelimiter = delimiter;
        fHeaderLines = Math.max(0, headerLines);
        parse();
        String[][] list = variableList();
        fProxy.reportVariableListDelimiter(list[0], list[1], bytes(), list[2], null, null, fColumnNames, null,
                NativeWorkspace.names());
    }

    public void variablePreviewEvent(final VariablePreviewEvent event) {
        later(() -> reportValues(event));
    }

    private void reportValues(VariablePreviewEvent event) {
        double[][] values = fData;
        String name = event.getVariableName();
        int column = fColumnNames == null ? -1 : Arrays.asList(fColumnNames).indexOf(name);
        if (column >= 0) {
            values = column(column);
        }
        fProxy.reportVariablePreview(event.getOwner(), name, event.getRow(), event.getColumn(), values, null);
    }

    public void finishEvent(final FinishEvent event) {
        later(() -> assign(event));
    }

    private void assign(FinishEvent event) {
        String[] names = event.getOriginalNames();
        String[] newNames = event.getNewNames();
        for (int i = 0; names != null && i < names.length; i++) {
            int column = event.getStyle() == 2 ? Arrays.asList(fColumnNames).indexOf(names[i]) : -1;
            NativeWorkspace.assign(newNames[i], column >= 0 ? column(column) : fData);
        }
    }

    public void cancelEvent(CancelEvent event) {
        // nothing was assigned
    }

    /**
     * The engine answers a request on its own thread once the wizard's current event (which may
     * still be building the panel that asked) is done.
     */
    private static void later(final Runnable answer) {
        javax.swing.SwingUtilities.invokeLater(() -> Matlab.whenMatlabReady(answer));
    }

    private String[][] variableList() {
        if (fData.length == 0) {
            return new String[][] { new String[0], new String[0], new String[0] };
        }
        return new String[][] { { "data" }, { fData.length + "x" + fData[0].length }, { "double" } };
    }

    private long[] bytes() {
        return fData.length == 0 ? new long[0] : new long[] { 8L * fData.length * fData[0].length };
    }

    private double[][] column(int c) {
        double[][] values = new double[fData.length][1];
        for (int r = 0; r < fData.length; r++) {
            values[r][0] = fData[r][c];
        }
        return values;
    }

    /** The numbers below the header lines (rows of the first row's width), and the column names. */
    private void parse() {
        List<double[]> rows = new ArrayList<double[]>();
        for (String line : fLines.subList(Math.min(fHeaderLines, fLines.size()), fLines.size())) {
            double[] row = numbers(line, fDelimiter);
            if (row != null && (rows.isEmpty() || row.length == rows.get(0).length)) {
                rows.add(row);
            }
        }
        fData = rows.toArray(new double[0][]);
        fColumnNames = null;
        if (fHeaderLines > 0 && fData.length > 0 && fHeaderLines <= fLines.size()) {
            String[] names = split(fLines.get(fHeaderLines - 1), fDelimiter);
            if (names.length == fData[0].length) {
                fColumnNames = names;
            }
        }
    }

    /** The separator that splits the last non-empty line into the most numbers. */
    private static String findDelimiter(List<String> lines) {
        String best = SEPARATORS[0];
        int most = 0;
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).trim().isEmpty()) {
                continue;
            }
            for (String separator : SEPARATORS) {
                double[] row = numbers(lines.get(i), separator);
                if (row != null && row.length > most) {
                    most = row.length;
                    best = separator;
                }
            }
            break;
        }
        return best;
    }

    /** The leading lines that are not all numbers. */
    private static int findHeaderLines(List<String> lines, String delimiter) {
        int n = 0;
        while (n < lines.size() && numbers(lines.get(n), delimiter) == null) {
            n++;
        }
        return n == lines.size() ? 0 : n;
    }

    private static String[] split(String line, String delimiter) {
        String[] fields = (delimiter.equals(" ") ? line.trim().split(" +") : line.split(
                java.util.regex.Pattern.quote(delimiter), -1));
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        return fields;
    }

    /** The line's fields as numbers; null if one is not a number. */
    private static double[] numbers(String line, String delimiter) {
        if (line.trim().isEmpty()) {
            return null;
        }
        String[] fields = split(line, delimiter);
        double[] row = new double[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                row[i] = Double.parseDouble(fields[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return row;
    }
}
