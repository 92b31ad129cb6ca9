package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelEvent;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelListener;

import java.util.Vector;

/**
 * A function of a driver group: its name, help text, input arguments and how its code is given:
 * instrument commands (code type 0), each with the type and format of its output, or M-code (1).
 */
public class DriverFunction {

    private String name;
    private DriverGroup group;
    private int codeType;
    private String description = "";
    private Vector<String> inputs = new Vector<>();
    private String mCode = "";
    private Vector<String[]> commands = new Vector<>();
    private Vector<DriverModelListener> listeners = new Vector<>();

    public DriverFunction(String name, DriverGroup group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public DriverGroup getGroup() {
        return group;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int type) {
        if (codeType != type) {
            codeType = type;
            // A function changed.
            fire(13);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String text) {
        if (!description.equals(text)) {
            description = text;
            fire(13);
        }
    }

    public Vector getInputs() {
        return inputs;
    }

    public void setInputs(Vector inputList) {
        if (!inputs.equals(inputList)) {
            inputs = new Vector<String>(inputList);
            fire(13);
        }
    }

    public String getMCodeToEvaluate() {
        return mCode;
    }

    public void setMCodeToEvaluate(String code) {
        if (!mCode.equals(code)) {
            mCode = code;
            fire(13);
        }
    }

    public int getCommandCount() {
        return commands.size();
    }

    /**
     * Adds an instrument command with the type and format of its output.
     */
    public void addCommand(String command, String outputType, String outputFormat) {
        commands.add(new String[] {command, outputType, outputFormat});
        fire(13);
    }

    public void removeCommand(int index) {
        commands.remove(index);
        fire(13);
    }

    public String getCommand(int index) {
        return commands.get(index)[0];
    }

    public void setCommand(Object command, int index) {
        set(index, 0, command);
    }

    public String getOutputType(int index) {
        return commands.get(index)[1];
    }

    public void setOutputType(Object type, int index) {
        set(index, 1, type);
    }

    public String getOutputFormat(int index) {
        return commands.get(index)[2];
    }

    public void setOutputFormat(Object format, int index) {
        set(index, 2, format);
    }

    private void set(int index, int field, Object value) {
        String[] command = commands.get(index);
        if (!String.valueOf(value).equals(command[field])) {
            command[field] = String.valueOf(value);
            fire(13);
        }
    }

    public void removeDriverModelListener(DriverModelListener listener) {
        listeners.remove(listener);
    }

    public void addDriverModelListener(DriverModelListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    private void fire(int type) {
        DriverModelEvent e = new DriverModelEvent(this, type, this, 0);
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).driverStateChanged(e);
    }
}
