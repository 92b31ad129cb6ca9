package com.mathworks.jmi;

import com.mathworks.jmi.bean.UDDObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/*
 * Part of the engine stand-in (see NativeMatlab): the time-series tools' data preprocessing object,
 * which the engine keeps and hands to the preprocess dialog (com.mathworks.toolbox.timeseries
 * .Preprocess). It is no engine. The object that preprocess(...) makes holds the time series given
 * to it as its children, each with its Name, Time (the sample times), Data (a row a sample, a
 * column a channel) and TimeUnits, and its Position (the current series, one-based). It answers the
 * dialog's calls on it: getstate (the series' names and the position), setposition (a series is
 * chosen: its samples), getdata (a series' samples: times, values channel after channel, the
 * column names, the time units) and update (the samples the user excludes by hand, kept as the
 * current series' Excluded). The others (create, close, edit) are accepted with no output.
 * It also answers the import dialog's table, getImportCellArrayCache(importer, top row, top column,
 * rows, columns): the cells of the base workspace variable that the importer's Variable names, at
 * most twice the rows by twice the columns from the top row and column, column after column, and
 * their column count; and the time-series array editor's tsguis.ArrayEditorReset(ts,row,column):
 * the series ts of the base workspace (a series as above), its name, no events, its first time as
 * the current time, and its samples from the row on, a row each (time, then each channel).
 */
public class NativeTimeSeries {

    private static final Set<UDDObject> sObjects =
        Collections.newSetFromMap(new IdentityHashMap<UDDObject, Boolean>());

    private NativeTimeSeries() {
    }

    /** The engine's preprocessing object on the time series, the first one current. */
    public static synchronized UDDObject preprocess(UDDObject... series) {
        UDDObject object = new UDDObject();
        object.setPropertyValue("Position", Integer.valueOf(series.length > 0 ? 1 : 0));
        for (UDDObject s : series)
            object.connect(s);
        sObjects.add(object);
        return object;
    }

    private static final java.util.regex.Pattern RESET =
        java.util.regex.Pattern.compile("\\s*tsguis\\.ArrayEditorReset\\((\\w+),(-?\\d+),(-?\\d+)\\);?\\s*");

    /** The answer to the call, or null where it is none of a preprocessing object's. */
    static synchronized Object answer(String function, Object[] args) {
        if ("getImportCellArrayCache".equals(function) && args != null && args.length == 5 && args[0] instanceof UDDObject)
            return importCells((UDDObject) args[0], ((Number) args[1]).intValue(), ((Number) args[2]).intValue(),
                2 * ((Number) args[3]).intValue(), 2 * ((Number) args[4]).intValue());
        java.util.regex.Matcher reset = "eval".equals(function) && args != null && args.length == 1
            ? RESET.matcher(String.valueOf(args[0])) : null;
        if (reset != null && reset.matches() && NativeWorkspace.value(reset.group(1)) instanceof UDDObject)
            return arrayEditorReset((UDDObject) NativeWorkspace.value(reset.group(1)), Integer.parseInt(reset.group(2)));
        if (args == null || args.length == 0 || !sObjects.contains(args[0]))
            return null;
        UDDObject object = (UDDObject) args[0];
        List<UDDObject> series = new ArrayList<UDDObject>();
        for (UDDObject s = (UDDObject) object.firstDown(); s != null; s = (UDDObject) s.right())
            series.add(s);
        int position = ((Integer) object.getPropertyValue("Position")).intValue();
        if ("getstate".equals(function)) {
            String[] names = new String[series.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = String.valueOf(series.get(i).getPropertyValue("Name"));
            return new Object[] {names, new double[] {position}};
        }
        if ("setposition".equals(function) && args.length >= 2) {
            int index = ((Number) args[1]).intValue();
            if (index < 0 || index >= series.size())
                return null;
            object.setPropertyValue("Position", Integer.valueOf(index + 1));
            return samples(series.get(index));
        }
        if ("getdata".equals(function) && args.length >= 2) {
            for (UDDObject s : series)
                if (String.valueOf(args[1]).equals(s.getPropertyValue("Name")))
                    return samples(s);
            return null;
        }
        if ("update".equals(function) && args.length >= 2 && args[1] instanceof boolean[] && position > 0) {
            series.get(position - 1).setPropertyValue("Excluded", ((boolean[]) args[1]).clone());
        }
        return null;
    }

    /** {times, values channel after channel, the column names (Time, then each channel), units}. */
    private static Object[] samples(UDDObject series) {
        String name = String.valueOf(series.getPropertyValue("Name"));
        double[] time = (double[]) series.getPropertyValue("Time");
        double[][] data = (double[][]) series.getPropertyValue("Data");
        int channels = data.length > 0 ? data[0].length : 0;
        double[] values = new double[time.length * channels];
        String[] names = new String[channels + 1];
        names[0] = "Time";
        for (int j = 0; j < channels; j++) {
            names[j + 1] = channels == 1 ? name : name + "(:," + (j + 1) + ")";
            for (int i = 0; i < time.length; i++)
                values[i + j * time.length] = data[i][j];
        }
        return new Object[] {time.clone(), values, names, String.valueOf(series.getPropertyValue("TimeUnits"))};
    }

    /** {the cells, column after column, as Double; {the column count}}, from the variable's block. */
    private static Object[] importCells(UDDObject importer, int top, int left, int rows, int columns) {
        Object value = NativeWorkspace.value(String.valueOf(importer.getPropertyValue("Variable")));
        double[][] matrix = value instanceof double[][] ? (double[][]) value
            : value instanceof double[] ? new double[][] {(double[]) value} : null;
        if (matrix == null)
            return null;
        int n = Math.max(0, Math.min(rows, matrix.length - top));
        int m = Math.max(0, Math.min(columns, (matrix.length > 0 ? matrix[0].length : 0) - left));
        Object[] cells = new Object[n * m];
        for (int j = 0; j < m; j++)
            for (int i = 0; i < n; i++)
                cells[i + j * n] = Double.valueOf(matrix[top + i][left + j]);
        return new Object[] {cells, new double[] {m}};
    }

    /** {name, the events (none), the current time text, the samples from the row on}. */
    private static java.util.Vector<Object> arrayEditorReset(UDDObject series, int row) {
        double[] time = (double[]) series.getPropertyValue("Time");
        double[][] data = (double[][]) series.getPropertyValue("Data");
        int channels = data.length > 0 ? data[0].length : 0;
        int start = Math.max(0, Math.min(row, time.length));
        com.mathworks.toolbox.timeseries.TimeSeriesArrayEditorTableCache cache =
            new com.mathworks.toolbox.timeseries.TimeSeriesArrayEditorTableCache(start, time.length - start, 0, channels);
        for (int i = start; i < time.length; i++)
            cache.addTimedData(1, time[i], com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble.valueOf(new double[][] {data[i]}), null);
        cache.numTableRows = time.length;
        cache.numTableColumns = channels + 1;
        java.util.Vector<Object> reply = new java.util.Vector<Object>();
        reply.add(String.valueOf(series.getPropertyValue("Name")));
        reply.add(new java.util.Vector<Object>());
        reply.add("Current time: " + (time.length > 0 ? time[0] : 0) + " " + series.getPropertyValue("TimeUnits"));
        reply.add(cache);
        return reply;
    }
}
