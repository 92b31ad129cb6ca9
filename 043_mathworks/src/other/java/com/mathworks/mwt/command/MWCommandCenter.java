package com.mathworks.mwt.command;

import com.mathworks.util.IntHashtable;
import com.mathworks.util.MutableInt;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class supports command based processing. All user actions (such as
 * menu selection) are assumed to generate commands. Each command is routed
 * to a particular command target (such as a MWComponent) based on the
 * user's focus.
 */
public class MWCommandCenter implements MWCommandTarget
{
    /**
     * The SHIFT modifier.
     */
    public static final int SHIFT_MOD        = 0x01000000;

    /**
     * The CTRL modifier.
     */
    public static final int CTRL_MOD        = 0x02000000;

    /**
     * The META modifier.
     */
    public static final int META_MOD        = 0x04000000;

    /**
     * The ALT modifier.
     */
    public static final int ALT_MOD        = 0x08000000;

    /**
     * The NO modifiers present.
     */
    public static final int NO_MOD        = 0x80000000;
    /**
     * The modifier bits do not overlap, so they can be ORed together, as CTRL_X_CTRL_MOD does.
     * NO_MOD is the sign bit, so an id carrying it is negative.
     */
    public static final int CTRL_X_MOD    = 0x40000000;

    /**
     * The CTRL+X modifier.
     */
    public static final int CTRL_X_CTRL_MOD = (CTRL_X_MOD | CTRL_MOD);

    /**
     * Indicates the command was processed successfully.
     */
    public static final int COMMAND_KEY_HANDLED       = 0;
    /**
     * Indicates a command match was not found.
     */
    public static final int COMMAND_KEY_NOT_FOUND     = 1;
    /**
     * Indicates the command is disabled.
     */
    public static final int COMMAND_KEY_NOT_ENABLED   = 2;

    /**
     * setActive acts only on a change, so a first setActive(true) does nothing.
     */
    private boolean fActive = true;

    private MWCommandTarget fCurrentTarget;
    private IntHashtable fCommands;
    private IntHashtable fAccelerators;

    /**
     * Creates a new CommandCenter for the specified command target.
     * @param  target    The new command target.
     */
    public MWCommandCenter(MWCommandTarget target)
    {
        // Default capacity of 20 for both tables.
        this(target, 20);
    }

    /**
     * Creates a new CommandCenter for the specified command target.
     * @param  target    The new command target.
     * @param initialCapacity int Initial capacity of the command and
     *                            key accelerator tables
     */
    public MWCommandCenter(MWCommandTarget target, int initialCapacity)
    {
        // Rejecting null here and in setCurrentTarget lets doCommand and processKey call
        // fCurrentTarget without checks.
        if (target == null)
        {
            throw new NullPointerException();
        }
        fCommands = new IntHashtable(initialCapacity);
        fAccelerators = new IntHashtable(initialCapacity);
        fCurrentTarget = target;
    }

    /**
     * Set the current command target.
     * @param  target    The new command target.
     */
    public void setCurrentTarget(MWCommandChain target)
    {
        if (target == null)
        {
            throw new NullPointerException();
        }

        if (target != fCurrentTarget)
        {
            // A new target re-polls every registered command. setState notifies sources only for
            // commands whose state changed. Passing the current target again polls nothing.
            fCurrentTarget = target;

            Enumeration enm = fCommands.keys();

            while (enm.hasMoreElements())
            {
                int commandID = ((MutableInt) enm.nextElement()).getValue();
                ((CommandInfo) fCommands.get(commandID)).setState(target.isCommandEnabled(commandID));
            }
        }
    }

    /**
     * The doCommand method is used to send a command to the current command
     * target associated with the CommandCenter.
     * @see com.mathworks.mwt.command.MWCommandTarget#doCommand(int)
     */
    public void doCommand(int commandID)
    {
        // Unregistered or disabled commands are dropped silently.
        CommandInfo ci = (CommandInfo) fCommands.get(commandID);

        if (ci != null && ci.getState())
        {
            fCurrentTarget.doCommand(commandID);
        }
    }

     /**
     * Register and set a command item to the CommandCenter, indicating its
     * currently active status.  If the command item was previously
     * registered, its status will be updated.  For a previously registered
     * command an existing key accelerator is not replaced.
     * @param  commandID    Command character.
     * @param  sourceEnable Indicates whether the command is currently
     *                      available.
     * @param commandKeyID Command key accelerator.
     */
    public void addCommand(int commandID, boolean sourceEnable, int commandKeyID)
    {
        // Read before setCommandEnabled, which creates the entry, so null here means the command
        // is new.
        CommandInfo commandInfo = (CommandInfo) fCommands.get(commandID);
        setCommandEnabled(commandID, sourceEnable);

        // 0 means no key. For a new command the key is always mapped, taking it over from any
        // command it pointed to. For a known command it is mapped only if the key is still free.
        if (commandKeyID != 0)
        {
            Integer cmdID = null;
            if (commandInfo != null)
            {
                cmdID = (Integer) fAccelerators.get(commandKeyID);
            }
            if (cmdID == null)
            {
                fAccelerators.put(commandKeyID, new Integer(commandID));
            }
        }
    }

     /**
     * Remove a single command key from the CommandCenter.
     * @param  commandKeyID    Char representing the dereferenced command key
     *                         to be removed.
     */
    public void removeKey(int commandKeyID)
    {
        fAccelerators.remove(commandKeyID);
    }

     /**
     * Fill in command key(s) for an existing command registered in the
     * CommandCenter.
     * @param  commandKeyID    Command key accelerator.
     * @param  commandID Char representing the command for the key accelerator.
     */
    public void addKey(int commandKeyID, int commandID)
    {
        // Here -1, not 0, means no key. Any existing mapping for the key is replaced.
        if (commandKeyID != -1)
        {
            fAccelerators.put(commandKeyID, new Integer(commandID));
        }
    }

    /**
     * Remove all command key(s) registered in this CommandCenter.
     */
    public void clearAllKeys()
    {
        fAccelerators.clear();
    }

    /**
     * Dispatch a command to the currently active command target associated
     * with the specified command key.
     * @param  commandKeyID    Command key accelerator referencing the command.
     * @return A return code defined by this class.
     * @see #COMMAND_KEY_HANDLED
     * @see #COMMAND_KEY_NOT_FOUND
     * @see #COMMAND_KEY_NOT_ENABLED
     */
    public int processKey(int commandKeyID)
    {
        // A missing key, or a key whose command is not registered, gives NOT_FOUND. A registered
        // but disabled command gives NOT_ENABLED.
        int result = COMMAND_KEY_NOT_FOUND;
        Integer cmdID = (Integer) fAccelerators.get(commandKeyID);

        if (cmdID != null)
        {
            CommandInfo commandInfo =
                (CommandInfo) fCommands.get(cmdID);

            if (commandInfo != null)
            {
                result = COMMAND_KEY_NOT_ENABLED;

                if (commandInfo.getState())
                {
                    fCurrentTarget.doCommand(cmdID.intValue());
                    result = COMMAND_KEY_HANDLED;
                }
            }
        }

        return result;
    }

    /**
     * This method is used to register a source with the command center. The
     * source is attached to the command, targeted at this command center and
     * enabled according to the command's current state.
     * @param  commandSource    The command source (e.g. MWButton).
     * @param  commandID    Command key character.
     */
    public void addCommandSource(MWCommandSource commandSource, int commandID)
    {
        CommandInfo commandInfo = (CommandInfo) fCommands.get(commandID);

        if (commandInfo == null)
        {
            // A command first seen here starts enabled.
            commandInfo = new CommandInfo();
            fCommands.put(commandID, commandInfo);
        }

        commandInfo.addSource(commandSource);
        commandSource.setCommand(commandID);
        // The source sends its command back through this center, so the enabled check in doCommand
        // applies to it.
        commandSource.setTarget(this);
        commandSource.enableCommand(commandInfo.getState());
    }

    /**
     * The removeCommandSource method is used to unregister a source from the
     * command center.
     * @param commandSource The component which is associated with the
     *     command to be removed.
     * @param  commandID The command attached to the source which
     *     is to be removed.
     */
    public void removeCommandSource(MWCommandSource commandSource,
                                    int commandID)
    {
        // The source is detached even when the command is not registered.
        commandSource.setCommand(0);
        commandSource.setTarget(null);

        CommandInfo commandInfo =
            (CommandInfo) fCommands.get(commandID);

        if (commandInfo != null)
        {
            commandInfo.removeSource(commandSource);
        }
    }

     /**
     * Return true/false as to whether the command center has command.
     * @param  commandID Char representing the command to look up
     * @return true if the command center has registered the command; false,
     *         otherwise.
     */
    public boolean hasCommand(int commandID)
    {
        CommandInfo commandInfo = (CommandInfo) fCommands.get(commandID);
        return null != commandInfo;
    }

    /**
     * The setCommandEnabled method is used to indicate the enabled state of
     * the target registered for the command.
     * @param  commandID    Command key character.
     * @param  sourceEnable Enabled state used when the current target is
     *     not a command chain or the command is new.
     */
    public void setCommandEnabled(int commandID, boolean sourceEnable)
    {
        CommandInfo commandInfo =
            (CommandInfo) fCommands.get(commandID);

        if (commandInfo == null)
        {
            commandInfo = new CommandInfo(sourceEnable);
            fCommands.put(commandID, commandInfo);
        }
        else
        {
            // For a known command, the current chain's answer overrides sourceEnable.
            if (fCurrentTarget instanceof MWCommandChain)
            {
                sourceEnable = ((MWCommandChain) fCurrentTarget).isCommandEnabled(commandID);
            }

            commandInfo.setState(sourceEnable);
        }
    }


    /**
     * The updateCommand method is used to force an update to the enabled
     * state of the command.
     * @param  commandID    Command key character.
     */
    public void updateCommand(int commandID)
    {
        if (fCurrentTarget instanceof MWCommandChain)
        {
            CommandInfo commandInfo =
                (CommandInfo) fCommands.get(commandID);
            if (commandInfo != null)
            {
                commandInfo.setState(((MWCommandChain)fCurrentTarget).isCommandEnabled(commandID));
            }
        }
    }

    /**
     * Return the enabled state of a command. If a command is not registered in
     * the command center, true is returned.
     * @param  commandID The command whose state is to be determined.
     */
    public boolean getCommandEnabled(int commandID)
    {
        CommandInfo commandInfo =
            (CommandInfo) fCommands.get(commandID);
        if (commandInfo != null)
        {
            // A chain is asked live, so the answer can differ from the stored state until
            // updateCommand or setCommandEnabled runs.
            if (fCurrentTarget instanceof MWCommandChain)
            {
                return ((MWCommandChain)fCurrentTarget).isCommandEnabled(commandID);
            }
            else
            {
                return commandInfo.getState();
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Activate/deactivate all attached commands.
     * @param  active    true or false.
     */
    public void setActive(boolean active)
    {
        if (active != fActive)
        {
            fActive = active;

            CommandInfo commandInfo;

            Enumeration enm = fCommands.elements();

            while (enm.hasMoreElements())
            {
                commandInfo = (CommandInfo) enm.nextElement();

                // Only sources of enabled commands are toggled. The stored state is untouched, so
                // reactivating re-enables exactly those commands.
                if (commandInfo.getState())
                {
                    commandInfo.enableSources(active);
                }
            }
        }
    }

    /**
     * Find the command center associated with a component.  This is done by
     * tracking the component's parentage until a command center owner is found.
     * @param  child A component.
     * @return The associated command center.
     */
    public static MWCommandCenter findCommandCenter(Component child)
    {
        // The search includes child itself. Returns null when no ancestor owns a command center.
        while (child != null)
        {
            if (child instanceof MWCommandCenterOwner)
            {
                return ((MWCommandCenterOwner) child).getCommandCenter();
            }

            child = child.getParent();
        }

        return null;
    }

    /**
     * Holds one command's enabled flag plus its sources. The source list is created on the first
     * add and dropped when it empties.
     */
    private final class CommandInfo
    {
        private boolean fEnabled;
        private Vector fSources;

        CommandInfo()
        {
            fEnabled = true;
        }

        CommandInfo(boolean enabled)
        {
            fEnabled = enabled;
        }

        void setState(boolean state)
        {
            // Sources are told only on an actual change.
            if (state != fEnabled)
            {
                fEnabled = state;
                enableSources(state && fActive);
            }
        }

        boolean getState()
        {
            return fEnabled;
        }

        /**
         * Changes to the source list and the walk in enableSources are synchronized on this
         * CommandInfo.
         */
        synchronized void addSource(MWCommandSource source)
        {
            if (fSources == null)
            {
                fSources = new Vector(2);
            }

            fSources.addElement(source);
        }

        synchronized void removeSource(MWCommandSource source)
        {
            if (fSources != null)
            {
                fSources.removeElement(source);

                if (fSources.size() == 0)
                {
                    fSources = null;
                }
            }
        }

        synchronized void enableSources(boolean state)
        {
            if (fSources != null)
            {
                Enumeration en = fSources.elements();

                while (en.hasMoreElements())
                {
                    ((MWCommandSource) en.nextElement()).enableCommand(state);
                }
            }
        }
    }
}
