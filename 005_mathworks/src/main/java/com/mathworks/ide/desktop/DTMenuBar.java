package com.mathworks.ide.desktop;

import java.util.ResourceBundle;

/**
 * FOR INTERNAL USE ONLY.
 *
 * This is a helper class for getting at the internal ids of the menu item
 * names
 */
public class DTMenuBar {

	/**
	 * Loaded while the class initialises. If the bundle is missing, getBundle throws
	 * MissingResourceException and the class fails to initialise.
	 */
	public static ResourceBundle sRes =
		ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");//NON-NLS

    /**
     * Ids are grouped by menu in rising ranges: File from 100, Edit from 800, View from 2000, Help
     * from 4000. They must stay distinct, since a menu item is added by its id.
     */
    public static final int IDNEWMFILE = 100;             // File:New->File->Script
    public static final int IDNEWFIG   = 110;             // File:New->Figure
    public static final int IDNEWMODEL = 120;             // File:New->Model.mdl
    public static final int IDNEWGUI   = 125;             // File:New->GUI
    public static final int IDOPEN     = 130;             // File:Open
    public static final int IDCLOSE    = 135;             // File:Close

    public static final int IDSAVEWORKSPACE  = 460;       // File:Save Workspace As

    public static final int IDPREFS  = 510;               // File:Preferences

    public static final int IDPAGESETUP = 550;            // File:Page Setup
    public static final int IDPRINT     = 551;            // File:Print
    public static final int IDPRINTSEL  = 560;            // File:Print Selection

    public static final int IDCLOSEWINDOW = 700;          // File:Close Window
    public static final int IDQUIT        = 701;          // File:Quit

    public static final int IDUNDO = 800;                 // Edit:Undo
    public static final int IDREDO = 810;                 // Edit:Redo

    public static final int IDCUT = 900;                  // Edit:Cut
    public static final int IDCOPY = 910;                 // Edit:Copy
    public static final int IDPASTE = 920;                // Edit:Paste
    public static final int IDPASTESPECIAL = 930;         // Edit:Paste Special

    public static final int IDSELECTALL = 1060;           // Edit:Select All
    public static final int IDDELETE = 1070;              // Edit:Delete

    public static final int IDFIND = 1100;                // Edit:Find
    public static final int IDFINDFILES = 1120;           // Edit:Find Files

    public static final int IDDEFCONFIG = 2000;           // View:Desktop Layout:Default

    public static final int IDUNDOCK = 2010;              // View:Undock
    public static final int IDDOCK   = 2020;              // View:Dock

    public static final int IDHELPBROWSER    = 4000;      // Help:MATLAB Help
    public static final int IDFULLPRODHELP   = 4001;      // Help:Full Product Info
    public static final int IDHELPONCOMPONENT = 4051;     // Help:Help on component

    /**
     * This Help entry lies outside the 4000 Help range, below even the File ids.
     */
    public static final int IDSIMULINK = 70;              // Help:Toolbox:Simulink
}
