package com.mathworks.widgets.action;

import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;

/**
 * @requiredresources RES_action.properties
 */
public abstract class AbstractPasteAction extends BaseAbstractAction implements ClipboardListener
{
    /**
     * Shared by every strings-only instance, so its contents must not be changed.
     */
    private static DataFlavor[] sStringsOnly = { DataFlavor.stringFlavor };

    protected DataFlavor[] fFlavors;

    public AbstractPasteAction()
    {
        // With no flavors the action starts disabled and clipboard changes never alter that.
        this(null);
    }

    public AbstractPasteAction(boolean stringsOnly)
    {
        this(stringsOnly ? sStringsOnly : null);
    }

    public AbstractPasteAction(DataFlavor[] flavors)
    {
        super("paste-from-clipboard", "Paste");
        fFlavors = flavors;

        // without transfer flavors the action stays disabled
        if (fFlavors == null)
        {
            setEnabled(false);
        }
        else if (PlatformInfo.isUnix())
        {
            // On Unix the clipboard is not monitored, so any non-null flavor list means enabled.
            setEnabled(true);
        }
        else
        {
            // make the action look at who's putting things on the clipboard
            ClipboardMonitor.addListener(this);
            // and set the enabled state accordingly to the current contents
            clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
        }
    }

    public void clipboardContentTypeChanged(DataFlavor[] flavor)
    {
        // without transfer flavors the enablement status never changes
        if (fFlavors == null)
        {
            return;
        }

        boolean found = false;
        // Enabled only if some wanted flavor equals some offered one, and a null offer disables.
        // For example, wanted {string} and offered {image, string} enables.
        for (int i = 0; !found && (flavor != null) && (i < fFlavors.length); ++i)
        {
            for (int k = 0; !found && (k < flavor.length); ++k)
            {
                found = fFlavors[i].equals(flavor[k]);
            }
        }
        setEnabled(found);
    }
}
