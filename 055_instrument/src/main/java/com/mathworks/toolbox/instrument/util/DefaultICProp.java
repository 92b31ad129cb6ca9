package com.mathworks.toolbox.instrument.util;

import com.mathworks.toolbox.instrument.ICProp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The properties that every interface object has, and the whole property table of an object's
 * class: these joined with the class's own, in name order.
 */
public class DefaultICProp {

    private static final String[] TRANSFER_VALS = {"idle", "read", "write", "read&write"};

    private static final String[] STATUS_VALS = {"closed", "open"};

    private static final String[] BOOL_VALS = {"on", "off"};

    private static ICProp[] defaultProps() {
        return new ICProp[] {
            new ICProp("BytesAvailable",   "double", "none",    "", Integer.valueOf(0), "always", 0, 0),
            new ICProp("InputBufferSize",  "double", "bounded", new double[] {1, Double.POSITIVE_INFINITY}, Integer.valueOf(512), "whileOpen", 0, 0),
            new ICProp("Name",             "string", "none",    "", "", "never", 0, 0),
            new ICProp("RecordStatus",     "string", "enum",    BOOL_VALS, "off", "always", 0, 0),
            new ICProp("Status",           "string", "enum",    STATUS_VALS, "closed", "always", 0, 0),
            new ICProp("Tag",              "string", "none",    "", "", "never", 0, 0),
            new ICProp("Timeout",          "double", "bounded", new double[] {0, Double.POSITIVE_INFINITY}, Double.valueOf(10), "never", 0, 0),
            new ICProp("TimerPeriod",      "double", "bounded", new double[] {0.001, Double.POSITIVE_INFINITY}, Double.valueOf(1), "whileOpen", 0, 0),
            new ICProp("TransferStatus",   "string", "enum",    TRANSFER_VALS, "idle", "always", 0, 0),
            new ICProp("ValuesReceived",   "double", "none",    "", Integer.valueOf(0), "always", 0, 0),
            new ICProp("ValuesSent",       "double", "none",    "", Integer.valueOf(0), "always", 0, 0)
        };
    }

    /** The common properties joined with the class's own (a class's own entry wins), by name. */
    public static ICProp[] addObjectProps(ICProp[] objectProps) {
        List<ICProp> all = new ArrayList<ICProp>();
        for (ICProp prop : objectProps)
            all.add(prop);
        for (ICProp prop : defaultProps()) {
            boolean own = false;
            for (ICProp p : objectProps)
                own |= p.name.equals(prop.name);
            if (!own)
                all.add(prop);
        }
        all.sort(Comparator.comparing((ICProp p) -> p.name));
        return all.toArray(new ICProp[0]);
    }
}
