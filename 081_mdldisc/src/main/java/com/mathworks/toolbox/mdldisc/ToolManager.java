/*
 * Builds the menu bar, tool bar and status bar from resource strings read through
 * MdlDisc.getString and keyed by item name. Each menu item and tool button takes the item name as
 * its action command. setToolProperty then configures it from the DiscAction registered for that
 * name, and CommandRegistry.registerTool records it. createToolBar also keeps six known tool
 * buttons in public fields for other code.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.border.SoftBevelBorder;

public class ToolManager
{
  /**
   * These fields stay null until createToolBar meets the matching item name.
   */
  public MJButton openButton = null;
  public MJButton upButton = null;
  public MJButton downButton = null;
  public MJButton discButton = null;
  public MJButton undoButton = null;
  public MJButton helpButton = null;

  public ToolManager(){}

  public MJMenuBar createMenuBar(String[] menu_list) {
    MJMenuBar menuBar = new MJMenuBar();
    for(int i=0; i<menu_list.length; i++){
      menuBar.add(createMenu(menu_list[i]));
    }
    return menuBar;
  }

  private MJMenu createMenu(String menu_name) {
    // The title comes from the key name plus Label, and the items from the key name itself split
    // on the | character, where a lone - adds a separator; a value of A|-|B gives two items with a
    // separator between them.
    MJMenu menu = new MJMenu(MdlDisc.getString(menu_name + "Label"));
    menu.setName(menu_name);
    String[] menu_props = Util.tokenize(MdlDisc.getString(menu_name), "|");
    int i;
    for (i=0; i<menu_props.length; i++) {
      String item = menu_props[i];
      if(item.equals("-")) {
        menu.addSeparator();
      } else {
        menu.add(createMenuItem(item));
      }
    }
    return menu;
  }

  private MJMenuItem createMenuItem(String item)
  {
    MdlDisc.getString(item+"Type");

    MJMenuItem menuItem;
    menuItem = new MJMenuItem();
    menuItem.setActionCommand(item);
    menuItem.setName(item);
    setToolProperty(menuItem);
    CommandRegistry.registerTool(item, menuItem);
    return menuItem;
  }


  public MJToolBar createToolBar(String[] tool_list) {
    MJToolBar toolbar = new MJToolBar();
    toolbar.setFloatable(false);
    AbstractButton tool;
    for(int i=0; i<tool_list.length; i++){
      String item = tool_list[i];
      if(item.equals("-")) {
        toolbar.addSeparator();
      } else {
        tool = createToolButton(item);
        toolbar.add(tool);

        // Names are matched ignoring case, and each cast requires the item's type to be PushButton
        // so that createToolButton made an MJButton.
        if (item.equalsIgnoreCase("LoadModel"))
          openButton = (MJButton)tool;
        else if (item.equalsIgnoreCase("Previous"))
          upButton = (MJButton)tool;
        else if (item.equalsIgnoreCase("Next"))
          downButton = (MJButton)tool;
        else if (item.equalsIgnoreCase("DiscCurrent"))
          discButton = (MJButton)tool;
        else if (item.equalsIgnoreCase("UndoDisc"))
          undoButton = (MJButton)tool;
        else if (item.equalsIgnoreCase("Help"))
          helpButton = (MJButton)tool;
      }
    }
    return toolbar;
  }

  public AbstractButton createToolButton(String item)
  {
    AbstractButton tool;
    String itemType = MdlDisc.getString(item+"Type");
    // A type of PushButton gives a fly-over MJButton; any other type value gives a toggle button.
    if (itemType.equals("PushButton")) {
      tool = new MJButton();
      ((MJButton)tool).setFlyOverAppearance(true);
    } else {
      tool = new MJToggleButton();
    }
    tool.setActionCommand(item);
    tool.setName(item);
    tool.setMargin(new Insets(1, 1, 1, 1));
    setToolProperty(tool);
    CommandRegistry.registerTool(item, tool);
    return tool;
  }

  public MJLabel createStatusBar(){
    MJLabel statusbar = new MJLabel();
    statusbar.setText(MdlDisc.getString("disc_default_message"));
    statusbar.setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ));
    return statusbar;
  }

  public static void setToolProperty(AbstractButton button)
  {
    String toolName = button.getActionCommand();
    // An action already registered under this name is reused, so a menu item and a tool button
    // with the same name share one instance. Otherwise CommandRegistry.getAction receives the
    // value of the key name plus Action, and its result is registered under the name; with no
    // result the button gets no text, icon or listener.
    DiscAction tool = CommandRegistry.lookUp(toolName);
    if(tool == null){
      tool = CommandRegistry.getAction(MdlDisc.getString(toolName+"Action"));
      if(tool == null) return;
      CommandRegistry.registerAction(toolName, tool);
    }

    // set text name, it has priority over the icon, so ignore it when you have icon
    Object name = tool.getValue(tool.NAME);
    Object icon = tool.getValue(tool.SMALL_ICON);

    // Text is set on every menu item, but on a button only when the action has no small icon, so
    // icon buttons show the icon alone.
    if(name!=null &( (button instanceof MJMenuItem) | icon==null)) button.setText((String)name);
    // set the mnemonic
    Object mnemonic = tool.getValue("mnemonic");
    // The mnemonic value must be a Character and the shortcut a KeyStroke, and accelerators are
    // set on menu items only.
    if(mnemonic!=null) button.setMnemonic(((Character)mnemonic).charValue());

    // set the shortcut
    Object shortcut = tool.getValue("shortcut");
    if(shortcut!=null & button instanceof MJMenuItem) ((MJMenuItem)button).setAccelerator((KeyStroke)shortcut);

    // set the icon
    Object smallicon = tool.getValue(tool.SMALL_ICON);
    // Icons and tooltips apply only to MJButton and MJToggleButton instances.
    if(smallicon!=null & ((button instanceof MJButton) | (button instanceof MJToggleButton))) button.setIcon((Icon)smallicon);
    // set the description
    Object descr = tool.getValue("ShortDescription");
    if(descr!=null & ((button instanceof MJButton) | (button instanceof MJToggleButton))) button.setToolTipText((String)descr);

    // set the default state of buttons
    Object state = tool.getValue("state");
    if(state!=null){
      boolean stat = ((Boolean)state).booleanValue();
      button.setSelected(stat);
    }
    if (tool.isEnabled())
      button.setEnabled(true);
    else
      button.setEnabled(false);

    // add listeners
    String itemType = MdlDisc.getString(toolName+"Type");
    // Push buttons reach the action through actionPerformed; every other type, toggles included,
    // is wired as an item listener.
    if (itemType.equals("PushButton")) {
      button.addActionListener(tool);
    } else {
      button.addItemListener(tool);
    }
  }
}
