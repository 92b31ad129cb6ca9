package com.mathworks.toolbox.matlab.guide.layouttool;

/**
 * An external layout tool registered with the layout editor: its name and the engine class that
 * the editor's tool actions are sent to, and whether it runs (it was started and not stopped).
 */
public class LayoutToolInfo
{
    private final String fName;

    private final String fCommand;

    private boolean fRunning;

    public LayoutToolInfo(String name, String command)
    {
        fName = name;
        fCommand = command;
    }

    public String getName()
    {
        return fName;
    }

    /** The engine class that carries out the tool's actions. */
    public String getCommand()
    {
        return fCommand;
    }

    public synchronized boolean isRunning()
    {
        return fRunning;
    }

    /** Set when the tool is started, cleared when it is stopped. */
    public synchronized void setRunning(boolean running)
    {
        fRunning = running;
    }
}
