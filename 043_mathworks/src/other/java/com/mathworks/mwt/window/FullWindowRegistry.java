/*
 * Keeps one static list of AWT frames and dialogs, with each window held at most once. register
 * adds a window only if it is absent, unregister removes it only if present, and windows
 * enumerates the list. main builds a small viewer frame with a listbox and a Refresh button. On
 * each press, the button's DoIt listener rebuilds the listbox with one line per registered window,
 * prefixed by its kind.
 */
package com.mathworks.mwt.window;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

public class FullWindowRegistry
{
    /**
     * Shared across the whole program; holds frames and dialogs together in registration order.
     */
    private static Vector   sWindows = new Vector();

    public static void register(Frame frame)
    {
        // The contains check makes a repeated register a no-op, so a single unregister always
        // removes the window.
        if (!sWindows.contains(frame))
            sWindows.addElement(frame);
    }

    public static void register(Dialog dialog)
    {
        if (!sWindows.contains(dialog))
            sWindows.addElement(dialog);
    }

    public static void unregister(Frame frame)
    {
        if (sWindows.contains(frame))
            sWindows.removeElement(frame);
    }

    public static void unregister(Dialog dialog)
    {
        if (sWindows.contains(dialog))
            sWindows.removeElement(dialog);
    }

    public static Enumeration windows()
    {
        // Vector.elements walks the live list, so windows registered or removed during the walk
        // affect it.
        return sWindows.elements();
    }

    private static class DoIt implements ActionListener
    {
        private MWListbox   fList;

        public DoIt(MWListbox list)
        {
            fList = list;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Clearing first makes each Refresh rebuild the list rather than append duplicates.
            fList.removeAllItems();

            Enumeration enumer = FullWindowRegistry.windows();
            while (enumer.hasMoreElements())
            {
                Object obj = enumer.nextElement();
                // Frame and Dialog are separate Window subclasses, so each needs its own test; any
                // other element is shown as "Unk".
                if (obj instanceof Frame)
                {
                    fList.addItem("Win: " + ((Frame)obj).getTitle());
                }
                else if (obj instanceof Dialog)
                {
                    fList.addItem("Dlg: " + ((Dialog)obj).getTitle());
                }
                else
                {
                    fList.addItem("Unk");
                }
            }
        }
    }

    public static void main(String[] args)
    {
        try
        {
            MWFrame frame = new MWFrame("FullWindowRegistry");

            MWListbox list = new MWListbox();
            list.setPreferredTableSize(12, 2);

            MWPanel panel = new MWPanel();
            MWButton button = new MWButton("Refresh");
            button.addActionListener(new DoIt(list));
            panel.add(button);

            frame.add(new MWLabel("Windows:"), "North");
            frame.add(list, "Center");
            frame.add(panel, "South");
            
            // With a null component the activater has no owner, so closing this frame disposes of
            // it directly.
            frame.addWindowListener(new MWWindowActivater(null));
            frame.setVisible(true);
        }
        catch (Throwable t)
        {
            // Any failure while building the viewer is printed instead of thrown out of main.
            t.printStackTrace();
        }
    }
}
