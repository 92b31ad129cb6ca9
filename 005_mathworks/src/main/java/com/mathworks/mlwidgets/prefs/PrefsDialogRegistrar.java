/*
 * Registers the preference panels of a prefs dialog, each as a pair of an area name and a panel
 * class name, where the order of registration is the order of display. Area names come from the
 * RES_Prefs bundle, and a subarea name is its parent area name plus "." plus the child name. The
 * level argument picks a subset: level 0 registers every built-in and product-supplied panel, and
 * level 1 only the keyboard, font, color, editor (without codepad) and help panels. Pairs queued
 * by addInitPanel are registered once at any level and then discarded.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mlservices.MLPrefsDialogRegistrar;
import com.mathworks.mlwidgets.util.productinfo.PrefPanelItem;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <B>PrefsDialogRegistrar</B> provides the MLServices prefs dialog.
 * <P>
 */
public class PrefsDialogRegistrar implements MLPrefsDialogRegistrar
{
    /**
     * Loaded once at class initialization; each getString below throws MissingResourceException if
     * its key is absent from the bundle.
     */
    static private ResourceBundle sRes=ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");  

    /**
     * Returns the prefs dialog.
     * @return the customized prefs dialog.
     */
    public MLPrefsDialog getMLPrefsDialog()
    {
	// Delegates entirely to PrefsDialog, so the returned instance is whatever that static method
	// supplies.
	return PrefsDialog.getMLPrefsDialog();
    }
    
    /**
     * Flat queue of alternating entries, area name at even indexes and class name at odd ones;
     * null whenever nothing is pending.
     */
    private static Vector sInitPanels=null;
    /**
     * Any level other than 0 or 1 registers no built-in panel and only drains the queue.
     */
    static void preRegisterPanels( MLPrefsDialog dialog, int level) {
        // Register no panels if the dialog hasn't been created yet.
        if( dialog==null ) return;

        // Go through the list of built-in prefs panels, adding areas and their
        // corresponding panels. Note that order of registration will be the order of display.
        String str,str2;

	if( level==0) {
	  // General
	  dialog.registerPanel( sRes.getString( "area.general" ),
			       "com.mathworks.mlwidgets.prefs.GeneralPrefsPanel" );
	  // Trailing dot turns each following name into a child path under the general area.
	  str = sRes.getString( "area.general" ) + ".";
	  dialog.registerPanel( str+sRes.getString( "area.general.matfiles" ),
			       "com.mathworks.mlwidgets.prefs.GeneralMatFilePrefsPanel" );  
	  dialog.registerPanel( str+sRes.getString( "area.general.dialog" ),
			       "com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel" );
	  dialog.registerPanel( str+sRes.getString( "area.general.sourcecontrol" ),
			       "com.mathworks.mlwidgets.mlservices.scc.SccPrefsPanel" );
	}

	if( level==0 || level==1) {
	  str  = sRes.getString( "area.keyboard" );
	  dialog.registerPanel( str, "com.mathworks.mlwidgets.prefs.KeyboardPrefsPanel" );
	  str2 = str + ".";
	  dialog.registerPanel( str2+sRes.getString( "area.keyboard.delim" ),
			       "com.mathworks.mlwidgets.prefs.DelimiterMatchingPrefsPanel" );

	  str = sRes.getString( "area.fonts" );
	  dialog.registerPanel( str,
			       "com.mathworks.mlwidgets.prefs.FontPrefsPanel" );
	  str2 = str + ".";
	  dialog.registerPanel( str2+sRes.getString( "area.fontscustom" ),
			       "com.mathworks.mlwidgets.prefs.FontCustomPrefsPanel" );

	  dialog.registerPanel(  sRes.getString( "area.colors" ),
				 "com.mathworks.mlwidgets.prefs.ColorPrefsPanel" );
	}
      
	if( level==0 ) {
	  dialog.registerPanel( sRes.getString( "area.commandwindow" ),
			       "com.mathworks.mde.cmdwin.CmdWinPrefsGeneralPanel" );
	  dialog.registerPanel( sRes.getString( "area.commandhistory" ),
			       "com.mathworks.mde.cmdhist.CmdHistoryPrefsPanel" );
	}

	if( level==0 || level==1) {
	  str = sRes.getString( "area.editordebugger" );
	  dialog.registerPanel( str,"com.mathworks.mde.editor.EditorPrefsGeneralPanel" );
	  str2 = str + ".";
	  dialog.registerPanel( str2 + sRes.getString( "area.editordebugger.display" ),
			       "com.mathworks.mde.editor.EditorPrefsDisplayPanel" );
	  dialog.registerPanel( str2 + sRes.getString( "area.editordebugger.keyboardandindenting" ),
			       "com.mathworks.mde.editor.EditorPrefsTabPanel" );
	  dialog.registerPanel( str2 + sRes.getString( "area.editordebugger.language" ),
			       "com.mathworks.mde.editor.EditorPrefsLanguagePanel" );
	  // Nested check keeps the two codepad panels out of level 1 even though the enclosing block
	  // runs for both levels.
	  if (level==0) {
	      dialog.registerPanel( str2 + sRes.getString( "area.editordebugger.codepad" ),
			       "com.mathworks.mde.editor.EditorPrefsCodepadPanel" );      
	      dialog.registerPanel( str2 + sRes.getString( "area.editordebugger.codepadImage" ),
			       "com.mathworks.mde.editor.EditorPrefsCodepadImagePanel" );      
	  }
	  dialog.registerPanel( str2 + sRes.getString( "area.editordebugger.save" ),
			       "com.mathworks.mde.editor.EditorPrefsBackupPanel" );

	  dialog.registerPanel( sRes.getString( "area.help" ),
			       "com.mathworks.mde.help.HelpPrefsPanel" );
	}

	if( level==0) {
	  dialog.registerPanel( sRes.getString( "area.web" ),
			       "com.mathworks.mde.webbrowser.WebPrefsPanel" );

	  dialog.registerPanel( sRes.getString( "area.currentdirectory" ),
			       "com.mathworks.mde.filebrowser.CurrentDirectoryPrefsPanel" );

	  dialog.registerPanel( sRes.getString( "area.arrayeditor" ),
			       "com.mathworks.mde.array.ArrayEditorPrefsPanel" );

	  dialog.registerPanel( sRes.getString( "area.guide" ),
			       "com.mathworks.toolbox.matlab.guide.LayoutPrefs" );

	  // This label is a literal rather than a bundle lookup, so it is the same text in every
	  // locale.
	  dialog.registerPanel( "Time Series Tools",
			       "com.mathworks.toolbox.timeseries.tsPrefsPanel" );

	  str = sRes.getString( "area.figurecopytemplate" );
	  dialog.registerPanel( str,"com.mathworks.page.prefs.FigureStyleOptions" );
	  str2 = str + ".";
	  // The copy-options child is added only on Windows; elsewhere the figure area has no
	  // subpanel.
	  if (PlatformInfo.isWindows())
	    dialog.registerPanel( str2+sRes.getString( "area.figurecopytemplate.copyoptions" ),
				 "com.mathworks.page.prefs.CopyOptions" );

	}

	if( level== 0 ) {
	    // Register preference panels supplied by installed products
	    Vector panelList = ProductInfoUtils.getAllPrefPanels();  
	    int   nCount;
	    PrefPanelItem panelItem;
	    String strMainPanel;
	    String strSubPanel;
	    // An empty product list registers nothing; each product panel is followed by its
	    // subpanels, so children always come after their parent.
	    for(nCount=0; nCount != panelList.size(); nCount++) {
		panelItem = (PrefPanelItem) panelList.get(nCount);
		
		// Register main panel
		strMainPanel = panelItem.getLabel();
		dialog.registerPanel(strMainPanel,
				     panelItem.getSource());		
		
		// Check if panel has any subpanel(s)
		for(int nSubCount=0; nSubCount != panelItem.getNumSubpanels(); nSubCount++) {
		    // Register nSubCountth subpanel
		    PrefPanelItem subpanelItem = panelItem.getSubpanelItem(nSubCount);
		    strSubPanel = subpanelItem.getLabel();
		    // Child path is built the same way as the built-in ones, e.g. main label "A" and sub
		    // label "B" give "A.B".
		    dialog.registerPanel(strMainPanel.concat("." + strSubPanel),
					 subpanelItem.getSource());
		}
	   }
	}

	// Register panels queued by addInitPanel, then clear the queue
	if( sInitPanels!=null ) {
	    // Reads two entries per step; the pairing holds because addInitPanel always appends both
	    // halves together.
	    for( int i=0; i<sInitPanels.size(); i+=2 )
		dialog.registerPanel((String)sInitPanels.elementAt(i),
				     (String)sInitPanels.elementAt(i+1));
	    // Dropping the queue keeps a later call from registering the same panels twice; when
	    // dialog is null the early return leaves the queue intact for the next call.
	    sInitPanels.removeAllElements();
	    sInitPanels = null;
	}
    }


  // Queues an area name and panel class to be registered by preRegisterPanels.
  private static void addInitPanel(final String areaName, final String source) {
      // Created lazily, so the queue only exists while registrations are pending.
      if(sInitPanels == null) sInitPanels = new Vector(0);
      sInitPanels.add(sInitPanels.size(), areaName);
      sInitPanels.add(sInitPanels.size(), source);
  }
}
