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

    /** The answer to the call, or null where it is none of a preprocessing object's. */
    static synchronized Object answer(String function, Object[] args) {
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
}
