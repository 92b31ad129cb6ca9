package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The tool set of the toolstrip's Layout drop-down ("layout" in "desktop_layout_toolset"): its
 * popup is the desktop's layout menu (the layouts to restore, save, organize). The drop-downs are
 * disabled while the layout is locked.
 */
class DTLayoutToolSetFactory
{
    static final String TOOL_SET_NAME = "desktop_layout_toolset";
    static final String LAYOUT_TOOL = "layout";

    private static boolean sEnabled = true;
    private static final List<WeakReference<LayoutAction>> sActions = new ArrayList<WeakReference<LayoutAction>>();

    private DTLayoutToolSetFactory()
    {
    }

    static TSToolSet createToolSet(Desktop desktop, DTMultipleClientFrame frame, Toolstrip toolstrip)
    {
        TSToolSetContents contents = new TSToolSetContents(TOOL_SET_NAME);
        String label = desktop.getString("menu.DesktopLayout");
        contents.addTool(new TSToolSetContents.ToolParameters(LAYOUT_TOOL)
                             .setType(TSToolSetContents.ToolType.DROP_DOWN)
                             .setLabel(label)
                             .setDescription(label));
        TSToolSet toolSet = new TSToolSet(contents);
        LayoutAction action = new LayoutAction(desktop, frame, label);
        action.setEnabled(sEnabled);
        synchronized (sActions)
        {
            sActions.add(new WeakReference<LayoutAction>(action));
        }
        toolSet.addAction(LAYOUT_TOOL, action);
        return toolSet;
    }

    static void setLayoutDropDownsEnabled(boolean enabled)
    {
        sEnabled = enabled;
        synchronized (sActions)
        {
            for (Iterator<WeakReference<LayoutAction>> i = sActions.iterator(); i.hasNext(); )
            {
                LayoutAction action = i.next().get();
                if (action == null)
                    i.remove();
                else
                    action.setEnabled(enabled);
            }
        }
    }

    private static class LayoutAction extends MJAbstractAction
    {
        LayoutAction(final Desktop desktop, final DTFrame frame, String label)
        {
            super(label);
            putValue("PopupListener", new PopupListener() {
                public void onPopupEvent(JComponent button, PopupListener.PopupCallback callback)
                {
                    // A new layout menu each time, so it lists the layouts there are now.
                    DTLayoutMenu menu = new DTLayoutMenu(desktop, frame);
                    menu.menuSelected(null);
                    JPopupMenu popup = menu.getPopupMenu();
                    popup.addPopupMenuListener(new DTToolstripFactory.MenuDisposer(menu));
                    callback.show(popup);
                }
            });
        }

        public void actionPerformed(ActionEvent event)
        {
        }
    }
}
