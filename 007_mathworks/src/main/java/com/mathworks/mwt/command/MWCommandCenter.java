/*
 * Routes numbered commands and keyboard accelerators to one current target, and keeps every UI
 * source bound to a command in step with that command's enabled state. addCommand,
 * setCommandEnabled and addCommandSource register a command by creating its CommandInfo entry in
 * fCommands, while fAccelerators maps a key code to a command ID. doCommand and processKey pass on
 * only registered, enabled commands to fCurrentTarget. When that target is a command chain, its
 * isCommandEnabled answer overrides stored flags, and setActive together with each command's state
 * decides whether its sources appear enabled.
 */
package com.mathworks.mwt.command;

import com.mathworks.util.IntHashtable;
import com.mathworks.util.MutableInt;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

public class MWCommandCenter implements MWCommandTarget {

    /**
     * Each modifier is a distinct bit above the low 24 bits, and NO_MOD is the sign bit, so as an
     * int it is negative.
     */
    public static final int SHIFT_MOD     = 0x01000000;  // Bit fields (2^24, 2^25, etc)
    public static final int CTRL_MOD      = 0x02000000;  // for various modifiers
    public static final int META_MOD      = 0x04000000;
    public static final int ALT_MOD       = 0x08000000;
    public static final int NO_MOD        = 0x80000000;
    public static final int CTRL_X_MOD    = 0x40000000;
    /**
     * The two flags share no bits, so their sum equals their bitwise OR, 0x42000000.
     */
    public static final int CTRL_X_CTRL_MOD   = CTRL_X_MOD + CTRL_MOD;

    private boolean        fActive = true;
    private MWCommandTarget fCurrentTarget;

    /**
     * Maps a command ID to its CommandInfo; an entry here is what makes a command registered.
     */
    private IntHashtable fCommands;
    /**
     * Maps an accelerator key to an Integer command ID, so a key triggers at most one command
     * while a command may have several keys.
     */
    private IntHashtable fAccelerators;

    public static final int COMMAND_KEY_HANDLED = 0;
    public static final int COMMAND_KEY_NOT_FOUND = 1;
    public static final int COMMAND_KEY_NOT_ENABLED = 2;

    public MWCommandCenter(MWCommandTarget target) {
        this(target, 20);
    }

    public MWCommandCenter(MWCommandTarget target, int initialSize) {

        if (target == null) {
            throw new NullPointerException();
        }

        fCommands = new IntHashtable(initialSize);
        fAccelerators = new IntHashtable(initialSize);
        fCurrentTarget = target;
    }

    public void setCurrentTarget(MWCommandChain target) {

        if (target == null) {
            throw new NullPointerException();
        }

        // Re-queries the new target for every registered command; CommandInfo.setState notifies
        // sources only for commands whose state actually changes.
        if (target != fCurrentTarget) {

            fCurrentTarget = target;
            Enumeration keys = fCommands.keys();

            while (keys.hasMoreElements()) {

                int key = ((MutableInt)(keys.nextElement())).getValue();
                CommandInfo ci = (CommandInfo)fCommands.get(key);
                ci.setState(target.isCommandEnabled(key));
            }
        }
    }

    public void doCommand(int command) {

        CommandInfo ci = (CommandInfo)fCommands.get(command);

        // Unregistered or disabled commands are silently ignored.
        if ((ci != null) && (ci.getState() == true)) {
            fCurrentTarget.doCommand(command);
        }
    }

    public void addCommand(int commandID, boolean enabled, int keyAccelerator) {

        // Read before setCommandEnabled may create the entry, so ci is null only when the command
        // was not registered before this call, and in that case the key is mapped without looking
        // for an existing mapping.
        CommandInfo ci = (CommandInfo)fCommands.get(commandID);
        setCommandEnabled(commandID, enabled);

        // Zero means no accelerator.
        if (keyAccelerator != 0) {

            Integer accelObj = null;

            if (ci != null) {
                accelObj = (Integer)fAccelerators.get(keyAccelerator);
            }

            // Don't replace an existing accelerator
            if (accelObj == null) {
                fAccelerators.put(keyAccelerator, new Integer(commandID));
            }
        }
    }

    public void removeKey(int keyAccelerator) {
        fAccelerators.remove(keyAccelerator);
    }

    /**
     * Here -1 means no key, unlike addCommand where 0 does, and any existing mapping for the key
     * is replaced.
     */
    public void addKey(int keyAccelerator, int commandID) {
    if (keyAccelerator != -1)
        fAccelerators.put(keyAccelerator, new Integer(commandID));
    }

    public void clearAllKeys()
    {
        fAccelerators.clear();
    }

    public int processKey(int key) {

        // Example: a key mapped to a registered but disabled command returns
        // COMMAND_KEY_NOT_ENABLED, and a key mapped to an unregistered command stays
        // COMMAND_KEY_NOT_FOUND.
        int retval = COMMAND_KEY_NOT_FOUND;

        Integer cmdObj = (Integer)fAccelerators.get(key);

        if (cmdObj != null) {

            CommandInfo ci = (CommandInfo)fCommands.get(cmdObj);

            if (ci != null) {

                retval = COMMAND_KEY_NOT_ENABLED;

                if (ci.getState() == true) {
                    fCurrentTarget.doCommand(cmdObj);
                    retval = COMMAND_KEY_HANDLED;
                }
            }
        }

        return retval;
    }

    public void addCommandSource(MWCommandSource source, int command) {

        CommandInfo ci = (CommandInfo)fCommands.get(command);

        // A command first seen through a source starts enabled.
        if (ci == null) {
            ci = new CommandInfo();
            fCommands.put(command, ci);
        }

        ci.addSource(source);
        source.setCommand(command);
        source.setTarget(this);
        // The source takes the command's stored state regardless of fActive.
        source.enableCommand(ci.getState());
    }

    public void removeCommandSource(MWCommandSource source, int command) {

        // The source is detached even when the command is not registered.
        source.setCommand(0);
        source.setTarget(null);
        CommandInfo ci = (CommandInfo)fCommands.get(command);

        if (ci != null) {
            ci.removeSource(source);
        }
    }

    public boolean hasCommand(int commandID) {

        CommandInfo ci = (CommandInfo)fCommands.get(commandID);
        return (null != ci);
    }

    public void setCommandEnabled(int command, boolean enabled) {

        CommandInfo ci = (CommandInfo)fCommands.get(command);

        if (ci == null) {
            ci = new CommandInfo(enabled);
            fCommands.put(command, ci);
        } else {
            // For an existing command a chain target's answer replaces the passed flag, so
            // setCommandEnabled(5, false) leaves command 5 enabled if the target reports it
            // enabled; a new command takes the passed flag as given.
            if (fCurrentTarget instanceof MWCommandChain) {
                enabled = ((MWCommandChain)fCurrentTarget).isCommandEnabled(command);
            }
            ci.setState(enabled);
        }
    }

    public void updateCommand(int command) {
        if (fCurrentTarget instanceof MWCommandChain) {
            CommandInfo ci = (CommandInfo)fCommands.get(command);
            if (ci != null) {
                ci.setState(((MWCommandChain)fCurrentTarget).isCommandEnabled(command));
            }
        }
    }

    public boolean getCommandEnabled(int command) {

        // Unregistered commands report true, and for a chain target the live answer is returned
        // without updating the stored state.
        CommandInfo ci = (CommandInfo)fCommands.get(command);

        if (ci != null) {
            if (fCurrentTarget instanceof MWCommandChain) {
                return ((MWCommandChain)fCurrentTarget).isCommandEnabled(command);
            }
            return ci.getState();
        }

        return true;
    }

    public void setActive(boolean active) {

        if (active != fActive) {
            fActive = active;
            Enumeration e = fCommands.elements();

            while (e.hasMoreElements()) {
                CommandInfo ci = (CommandInfo)e.nextElement();
                // Only the sources of enabled commands are toggled, so sources of disabled
                // commands stay disabled when the center is reactivated.
                if (ci.getState() == true) {
                    ci.enableSources(active);
                }
            }
        }
    }

    public static MWCommandCenter findCommandCenter(Component comp) {

        Component c = comp;

        while (c != null) {

            // The first owner found ends the search, and its center is returned even if null; null
            // is also returned when no ancestor is an owner.
            if (c instanceof MWCommandCenterOwner) {
                return ((MWCommandCenterOwner)c).getCommandCenter();
            }

            c = c.getParent();
        }

        return null;
    }

    /**
     * Non-static so that setState can read the center's fActive; holds one command's enabled flag
     * and the sources to notify.
     */
    final private class CommandInfo {

        private boolean fEnabled;
        private Vector  fSources;

        CommandInfo() {
            fEnabled = true;
        }

        CommandInfo(boolean enabled) {
            fEnabled = enabled;
        }

        void setState(boolean enabled) {

            if (enabled != fEnabled) {
                fEnabled = enabled;
                // Sources are enabled only when the command is enabled and the center is active.
                enableSources(fEnabled && fActive);
            }
        }

        boolean getState() {
            return fEnabled;
        }

        synchronized void addSource(MWCommandSource source) {

            if (fSources == null) {
                // The list is created on first use and dropped when it empties, so null means no
                // sources.
                fSources = new Vector(2);
            }

            fSources.addElement(source);
        }

        synchronized void removeSource(MWCommandSource source) {

            if (fSources != null) {
                fSources.removeElement(source);

                if (fSources.size() == 0) {
                    fSources = null;
                }
            }
        }

        synchronized void enableSources(boolean enable) {

            if (fSources != null) {
                Enumeration e = fSources.elements();

                while (e.hasMoreElements()) {
                    MWCommandSource cs = (MWCommandSource)e.nextElement();
                    cs.enableCommand(enable);
                }
            }
        }
    }
}
