package com.mathworks.toolbox.instrument.util;

import com.mathworks.toolbox.instrument.ICProp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The properties that every object reading on request (I2C) has, and the whole property table of
 * such an object's class: these joined with the class's own, in name order.
 */
public class DefaultSyncICProp {

    private static final String[] BOOL_VALS = {"on", "off"};

    private static ICProp[] defaultProps() {
        return new ICProp[] {
            new ICProp("InputBufferSize",  "double", "bounded", new double[] {1, Double.POSITIVE_INFINITY}, Integer.valueOf(512), "whileOpen", 0, 0),
            new ICProp("Name",             "string", "none",    "", "", "never", 0, 0),
            new ICProp("ObjectVisibility", "string", "enum",    BOOL_VALS, "on", "never", 0, 0),
            new ICProp("OutputBufferSize", "double", "bounded", new double[] {1, Double.POSITIVE_INFINITY}, Integer.valueOf(512), "whileOpen", 0, 0),
            new ICProp("RecordDetail",     "string", "enum",    new String[] {"compact", "verbose"}, "compact", "never", 0, 0),
            new ICProp("RecordMode",       "string", "enum",    new String[] {"overwrite", "append", "index"}, "overwrite", "whileRecording", 0, 0),
            new ICProp("RecordName",       "string", "none",    "", "record.txt", "whileRecording", 0, 0),
            new ICProp("Status",           "string", "enum",    new String[] {"closed", "open"}, "closed", "always", 0, 0),
            new ICProp("Tag",              "string", "none",    "", "", "never", 0, 0),
            new ICProp("Timeout",          "double", "bounded", new double[] {0, Double.POSITIVE_INFINITY}, Double.valueOf(10), "never", 0, 0),
            new ICProp("TimerPeriod",      "double", "bounded", new double[] {0.001, Double.POSITIVE_INFINITY}, Double.valueOf(1), "whileOpen", 0, 0),
            new ICProp("ValuesReceived",   "double", "none",    "", Integer.valueOf(0), "always", 0, 0),
            new ICProp("ValuesSent",       "double", "none",    "", Integer.valueOf(0), "always", 0, 0)
        };
    }

    public static ICProp[] addObjectPropsToDefaultProps(ICProp[] objectProps) {
        return addObjectProps(defaultProps(), objectProps);
    }

    /** The properties of both tables (the second's entry wins a name both have), by name. */
    public static ICProp[] addObjectProps(ICProp[] props, ICProp[] moreProps) {
        List<ICProp> all = new ArrayList<ICProp>();
        for (ICProp prop : props) {
            boolean replaced = false;
            for (ICProp more : moreProps)
                replaced |= more.name.equals(prop.name);
            if (!replaced)
                all.add(prop);
        }
        for (ICProp more : moreProps)
            all.add(more);
        all.sort(Comparator.comparing((ICProp p) -> p.name));
        return all.toArray(new ICProp[0]);
    }
}
