package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

import com.mathworks.toolbox.ecoder.canlib.CanDB.Signal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the messages and signals of a CAN dbc file: the BO_ and SG_ lines, and SIG_VALTYPE_ for
 * float signals. Other sections are read past.
 */
public class candb_pp {
    private static final Pattern MESSAGE = Pattern.compile(
            "BO_\\s+(\\d+)\\s+(\\w+)\\s*:\\s*(\\d+)\\s*(\\S*)");
    private static final Pattern SIGNAL = Pattern.compile(
            "SG_\\s+(\\w+)\\s*(M|m\\d+)?\\s*:\\s*(\\d+)\\|(\\d+)@([01])([+-])\\s*"
            + "\\(\\s*([^,\\s]+)\\s*,\\s*([^)\\s]+)\\s*\\)\\s*\\[[^]]*\\]\\s*\"([^\"]*)\".*");
    private static final Pattern VALTYPE = Pattern.compile(
            "SIG_VALTYPE_\\s+(\\d+)\\s+(\\w+)\\s*:?\\s*([0-3])\\s*;");

    private BufferedReader fReader;

    public candb_pp(InputStream stream) {
        ReInit(stream);
    }

    public void ReInit(InputStream stream) {
        fReader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.ISO_8859_1));
    }

    /** Parses the whole file. */
    public ASTCANdb CANdb() throws ParseException {
        ASTCANdb db = new ASTCANdb();
        ASTMessage current = null;
        int lineNumber = 0;
        try {
            for (String line = fReader.readLine(); line != null; line = fReader.readLine()) {
                lineNumber++;
                String text = line.trim();
                if (text.startsWith("BO_ ")) {
                    Matcher m = MESSAGE.matcher(text);
                    if (!m.matches()) {
                        throw new ParseException("Bad message at line " + lineNumber + ": " + line);
                    }
                    current = new ASTMessage();
                    current.id = Long.parseLong(m.group(1));
                    current.name = m.group(2);
                    current.dlc = Integer.parseInt(m.group(3));
                    db.messages.add(current);
                } else if (text.startsWith("SG_ ")) {
                    Matcher m = SIGNAL.matcher(text);
                    if (current == null || !m.matches()) {
                        throw new ParseException("Bad signal at line " + lineNumber + ": " + line);
                    }
                    current.signals.add(signal(m));
                } else if (text.startsWith("SIG_VALTYPE_ ")) {
                    Matcher m = VALTYPE.matcher(text);
                    if (m.matches()) {
                        setFloatType(db, Long.parseLong(m.group(1)), m.group(2), Integer.parseInt(m.group(3)));
                    }
                } else if (text.length() > 0) {
                    current = null;
                }
            }
        } catch (IOException e) {
            throw new ParseException("Could not read the file: " + e.getMessage());
        } catch (NumberFormatException e) {
            throw new ParseException("Bad number at line " + lineNumber + ": " + e.getMessage());
        }
        return db;
    }

    private static ASTSIGNAL signal(Matcher m) {
        ASTSIGNAL s = new ASTSIGNAL();
        s.name = m.group(1);
        String mux = m.group(2);
        if (mux == null) {
            s.multiplexType = Signal.STANDARD_SIGNAL;
        } else if (mux.equals("M")) {
            s.multiplexType = Signal.MULTIPLEXOR_SIGNAL;
        } else {
            s.multiplexType = Signal.MULTIPLEXED_SIGNAL;
            s.multiplexValue = Integer.parseInt(mux.substring(1));
        }
        s.startBit = Integer.parseInt(m.group(3));
        s.bitLength = Integer.parseInt(m.group(4));
        s.byteLayout = Integer.parseInt(m.group(5));
        s.dataType = m.group(6).equals("-") ? Signal.SIGNED : Signal.UNSIGNED;
        s.factor = Double.parseDouble(m.group(7));
        s.offset = Double.parseDouble(m.group(8));
        s.units = m.group(9);
        return s;
    }

    private static void setFloatType(ASTCANdb db, long id, String name, int type) {
        for (ASTMessage message : db.messages) {
            if (message.id != id) {
                continue;
            }
            for (ASTSIGNAL s : message.signals) {
                if (s.name.equals(name)) {
                    s.dataType = type == 1 ? Signal.IEEE_FLOAT : type == 2 ? Signal.IEEE_DOUBLE : s.dataType;
                }
            }
        }
    }

    /**
     * Walks the signals of a message in file order.
     */
    public static class NodeIterator implements Iterator {
        private final Iterator<ASTSIGNAL> fSignals;

        public NodeIterator(ASTMessage message) {
            fSignals = message.signals.iterator();
        }

        public boolean hasNext() {
            return fSignals.hasNext();
        }

        public Object next() {
            return fSignals.next();
        }
    }
}
