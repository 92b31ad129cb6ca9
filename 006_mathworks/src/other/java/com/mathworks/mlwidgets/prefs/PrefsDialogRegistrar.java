package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mlservices.MLPrefsDialogRegistrar;
import com.mathworks.mlwidgets.util.productinfo.PrefPanelItem;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;
import java.util.Vector;

/**
    * This class specifies which panels should be registered, either initially or lazily.
    */
public class PrefsDialogRegistrar implements MLPrefsDialogRegistrar 
{
    // The panel resource data
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    public MLPrefsDialog getMLPrefsDialog()
    {
        return PrefsDialog.getMLPrefsDialog();
    }

    // list of panels registered before we got the construction message
    private static Vector sInitPanels = null;
    
    /**
      * Method to pre-register panels with the given dialog.
      * If lazyType == 0, it means not lazy, which means all panels are registered,
      * including those of installed products.
      * If lazyType == 1, then it registers only the panels that have a lazy constructor.
      * Any panels stored before construction are registered as well.
      * @param dialog  the dialog to register with
      * @param lazyType  the form of lazyness to use in registering
      */
    static void preRegisterPanels(MLPrefsDialog dialog, int lazyType)
    {
        // If there is nothing to register with, just return.
        if (dialog == null) return;
        
        ////////////// Register panels ////////////// 
        if(lazyType == 0)
        {
            // Child labels are the parent label, a ".", then the child label. For example, an area
            // "G" with a child "M" gives "G.M".
            String generalArea=sRes.getString("area.general");
            dialog.registerPanel(generalArea,"com.mathworks.mlwidgets.prefs.GeneralPrefsPanel");
            String areaPrefixGeneral=generalArea+".";
            dialog.registerPanel(areaPrefixGeneral+sRes.getString("area.general.matfiles"),"com.mathworks.mlwidgets.prefs.GeneralMatFilePrefsPanel");
            dialog.registerPanel(areaPrefixGeneral+sRes.getString("area.general.dialog"),"com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel");
            dialog.registerPanel(areaPrefixGeneral+sRes.getString("area.general.sourcecontrol"),"com.mathworks.mlwidgets.mlservices.scc.SccPrefsPanel");
            dialog.registerPanel(areaPrefixGeneral+sRes.getString("area.general.multicore"),"com.mathworks.mlwidgets.prefs.MulticorePrefsPanel");
        }
        // Runs for both 0 and 1. The blocks guarded by lazyType == 0 alone are left out in lazy
        // mode. Any other lazyType value registers only the stored init panels.
        if(lazyType == 0 || lazyType == 1)
        {
            String keyboardArea=sRes.getString("area.keyboard");
            dialog.registerPanel(keyboardArea,"com.mathworks.mlwidgets.prefs.KeyboardPrefsPanel");
            String areaPrefixKeyboard=keyboardArea+".";
            dialog.registerPanel(areaPrefixKeyboard+sRes.getString("area.keyboard.delim"),"com.mathworks.mlwidgets.prefs.DelimiterMatchingPrefsPanel");
            String fontArea=sRes.getString("area.fonts");
            dialog.registerPanel(fontArea,"com.mathworks.mlwidgets.prefs.FontPrefsPanel");
            String areaPrefixFonts=fontArea+".";
            dialog.registerPanel(areaPrefixFonts+sRes.getString("area.fontscustom"),"com.mathworks.mlwidgets.prefs.FontCustomPrefsPanel");
            dialog.registerPanel(sRes.getString("area.colors"),"com.mathworks.mlwidgets.prefs.ColorPrefsPanel");
            dialog.registerPanel(sRes.getString("area.mlint"),"com.mathworks.mlwidgets.prefs.MLintPrefsPanel");
       }
        if(lazyType == 0)
        {
            dialog.registerPanel(sRes.getString("area.commandwindow"),"com.mathworks.mde.cmdwin.CmdWinPrefsGeneralPanel");
            dialog.registerPanel(sRes.getString("area.commandhistory"),"com.mathworks.mde.cmdhist.CmdHistoryPrefsPanel");
        }
        if(lazyType == 0 || lazyType == 1)
        {
            String editorArea=sRes.getString("area.editordebugger");
            dialog.registerPanel(editorArea,"com.mathworks.mde.editor.EditorPrefsGeneralPanel");
            String areaPrefixEditor=editorArea+".";
            dialog.registerPanel(areaPrefixEditor+sRes.getString("area.editordebugger.display"),"com.mathworks.mde.editor.EditorPrefsDisplayPanel");
            dialog.registerPanel(areaPrefixEditor+sRes.getString("area.editordebugger.keyboardandindenting"),"com.mathworks.mde.editor.EditorPrefsTabPanel");
            dialog.registerPanel(areaPrefixEditor+sRes.getString("area.editordebugger.language"),"com.mathworks.mde.editor.EditorPrefsLanguagePanel");
            // The two codepad panels are registered only in non-lazy mode, even inside this shared
            // block.
            if(lazyType == 0)
            {
                dialog.registerPanel(areaPrefixEditor+sRes.getString("area.editordebugger.codepad"),"com.mathworks.mde.editor.EditorPrefsCodepadPanel");
                dialog.registerPanel(areaPrefixEditor+sRes.getString("area.editordebugger.codepadImage"),"com.mathworks.mde.editor.EditorPrefsCodepadImagePanel");
            }
            dialog.registerPanel(areaPrefixEditor+sRes.getString("area.editordebugger.save"),"com.mathworks.mde.autosave.PrefsPanel");
            dialog.registerPanel(sRes.getString("area.help"),"com.mathworks.mde.help.HelpPrefsPanel");
        }
        if(lazyType == 0)
        {
            dialog.registerPanel(sRes.getString("area.web"),"com.mathworks.mde.webbrowser.WebPrefsPanel");
            dialog.registerPanel(sRes.getString("area.currentdirectory"),"com.mathworks.mde.filebrowser.CurrentDirectoryPrefsPanel");
            dialog.registerPanel(sRes.getString("area.arrayeditor"),"com.mathworks.mde.array.ArrayEditorPrefsPanel");
            dialog.registerPanel(sRes.getString("area.workspace"),"com.mathworks.mde.workspace.WorkspaceBrowserPrefsPanel");
            dialog.registerPanel(sRes.getString("area.guide"),"com.mathworks.toolbox.matlab.guide.LayoutPrefs");
            dialog.registerPanel(sRes.getString("area.timeseries"),"com.mathworks.toolbox.timeseries.tsPrefsPanel");
            // figure copy template panel
            String figCopyTemplateArea= sRes.getString("area.figurecopytemplate");
            dialog.registerPanel(figCopyTemplateArea, "com.mathworks.page.prefs.FigureStyleOptions");
            String figPrefixCopy = figCopyTemplateArea + ".";
            // The copy options subpanel exists only on Windows. The parent figure template panel
            // is registered everywhere.
            if (PlatformInfo.isWindows())
                    dialog.registerPanel(figPrefixCopy + sRes.getString("area.figurecopytemplate.copyoptions"),"com.mathworks.page.prefs.CopyOptions");
        }
        if(lazyType == 0)
        {

            // Product panels come only from the non-lazy path, and only one level of subpanels is
            // walked.
            Vector mathworksPanelVector=ProductInfoUtils.getAllPrefPanels();
            for(int i=0; i!=mathworksPanelVector.size(); i++)
            {
                PrefPanelItem panelItem=(PrefPanelItem)mathworksPanelVector.get(i);
                String topName=panelItem.getLabel();
                dialog.registerPanel(topName,panelItem.getSource());
                for(int j=0; j!=panelItem.getNumSubpanels(); j++)
                {
                    PrefPanelItem childItem=panelItem.getSubpanelItem(j);
                    String childName=topName+"."+childItem.getLabel();
                    dialog.registerPanel(childName,childItem.getSource());
                }
            }
        }
        // Find any panels registered before we got created
        if (sInitPanels == null) return;
        // sInitPanels is a flat list of pairs: an even index holds a label and the following odd
        // index holds its class name. Hence the step of 2.
        for (int i=0; i<sInitPanels.size(); i=i+2) 
        {
            dialog.registerPanel((String)sInitPanels.elementAt(i),(String)sInitPanels.elementAt(i+1));
        }
        // Stored panels are consumed once. Clearing the list and setting it to null keeps a later
        // call from registering them again.
        sInitPanels.removeAllElements();
        sInitPanels = null;
    }

    /**
      * Temporarily store the details of the panel being registered.  Can be
      * called before construction and used to register panels when construction does 
      * occur.
      * @param label  The label of the panel, including any enclosing
      * areas, separated by periods.
      * @param panelClassName  The source (full class name) of the panel.
      */
    private static void addInitPanel(String label, String panelClassName)
    {
        if (sInitPanels == null)
        {
            sInitPanels = new Vector(0);
        }
        // Both appends go to the end, so each label is immediately followed by its class name.
        sInitPanels.add(sInitPanels.size(), label);
        sInitPanels.add(sInitPanels.size(),  panelClassName);
    }

}
