/*
 * Static helpers shared by the parallel UI: the dropdown arrow icon, text naming a set of target
 * labs, the set of every lab in a pool and the keystroke that runs a command.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.util.PlatformInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.KeyStroke;

class Utilities
{
    static final Icon DOWN_ARROW_ICON = new ContrastingIcon(
            Utilities.class.getResource("resources/whitedownarrow.gif"), //NO-NLS
            Utilities.class.getResource("resources/downarrow.gif")); //NO-NLS
    

    static String labsToString(IntSet targets, IntSet allLabs)
    {
        String labsStr = "";
        
        // The single-lab test runs before the all-labs test, so in a one-lab pool the text names
        // that lab rather than saying all labs.
        if (targets.size() == 1)
        {
            labsStr = MessageFormat.format(ParallelUI.sRes.getString("label.ThisLab"), new Integer(targets.first()));
        }
        else if (targets.equals(allLabs))
        {
            labsStr = ParallelUI.sRes.getString("label.AllLabs");
        }
        else
        {
            // The list of labs is whatever IntSet.toString produces, inserted into the resource
            // pattern.
            labsStr = MessageFormat.format(ParallelUI.sRes.getString("label.TheseLabs"), targets.toString());
        }
        
        return labsStr;
    }


    static IntSet allLabs(Labs labs)
    {
        // Labs are numbered from 1, matching the range IntSetPopup is built with.
        return new IntSet(1, labs.getNumLabs());
    }


    static KeyStroke getEvalStroke()
    {
        // Shift+F7 on a Mac, plain F9 with no modifier elsewhere.
        return PlatformInfo.isMacintosh() ? KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.SHIFT_MASK) :
            KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
    }
}
