/*
 * Builds a non-floating toolbar with one button per shortcut in a single category; clicking a
 * button evaluates that shortcut's callback string in MATLAB when MATLAB is available. Every
 * button is rebuilt from ShortcutUtils each time the favorites listener fires or the label mode is
 * toggled, and that mode is stored as a boolean preference. When the toolbar is built with a
 * popup, right-clicking it offers label toggling, create, organize and help, plus edit and delete
 * on a button. Dropping string text onto the toolbar opens the shortcut editor with that text. A
 * main method shows the toolbar in a test frame.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTMenuContributor;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 *
 * ShortcutToolbar provide an UI tools bar for commonly used commands, provide
 * ways to customize and manage those shortcuts.
 *
 */
public class ShortcutsToolbar extends MJToolBar implements DTMenuContributor {

    /**
     * Holds every user-visible string used here: titles, menu item names and the delete
     * confirmation message.
     */
    private final static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts"); //NON-NLS

    /**
     * Concatenated with SHOW_LABELS to form the single preference key that the constructor reads
     * and savePrefs writes.
     */
    private static final String SHORTCUT_TOOLBAR = "ShortcutToolbar";
    private static final String SHOW_LABELS = "ShowLabels";


    /**
     * Always this toolbar; it is set in the constructor and used by the inner actions for layout,
     * cursors and dialog parenting.
     */
    private MJToolBar fToolbar;
    /**
     * Stays null when MATLAB is not available, and then clicking a shortcut button does nothing.
     */
    private Matlab fMatlab;
    /**
     * True builds buttons with text and icon; false builds icon-only buttons from the actions.
     */
    private boolean fShowFullLabel = true;
    private MJLabel fToolbarLabel;

    private String fCategory;
    /**
     * Both fields are created only when the constructor gets showPop true; otherwise both stay
     * null.
     */
    private MJPopupMenu fPop;
    private PopupMouseListener fMouseList;

    private DropTargetListener fDropTargetListener = null;

    public ShortcutsToolbar(String category) {
      this(category, false);
    }

    /**
     * Order matters here: fPop and fMouseList must exist, and fShowFullLabel must be read, before
     * createButtons runs, because it uses all three.
     */
    public ShortcutsToolbar(String category, boolean showPop) {
      super(sRes.getString("shortcut.WindowTitle"));

      fToolbar = this;

      if (showPop) {
          fPop = new MJPopupMenu();
          fMouseList = new PopupMouseListener();
          addMouseListener (fMouseList);
      }

      if (Matlab.isMatlabAvailable()) {
        fMatlab = new Matlab();
      }

      fCategory = category;

      setFloatable(false);

      // Defaults to true, so labels show when no preference has been saved.
      fShowFullLabel = Prefs.getBooleanPref(SHORTCUT_TOOLBAR + SHOW_LABELS, true);

      // construct the toolbar
      createButtons();

      // Each change notification rebuilds the whole button set through shortcutsChanged.
      ShortcutUtils.addFavoritesListener(new ShortcutsListener ());

      fDropTargetListener = new DragListener ();
      // The DropTarget constructor binds itself to this component, so no reference to it needs to
      // be kept.
      new DropTarget (this, fDropTargetListener);
    }

    /**
     * Both press and release are checked because the popup trigger arrives on press on some
     * platforms and on release on others.
     */
    private class PopupMouseListener extends MouseAdapter {
      @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }
        void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                Object o = e.getSource();
                if (o instanceof Component && fPop != null) {
                  // Cleared on every show so menu items don't pile up across repeated
                  // right-clicks.
                  fPop.removeAll();
                  contributeToMenu (fPop, e);
                  fPop.show ((Component)o, e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * removeAll also removes the title label, which createButtons adds back first; revalidate and
     * repaint are needed for Swing to lay out and draw the new children.
     */
    private void shortcutsChanged() {
      fToolbar.removeAll();
      createButtons();
      fToolbar.revalidate();
      fToolbar.repaint();
    }

    private void savePrefs(boolean showLabels) {
      Prefs.setBooleanPref(SHORTCUT_TOOLBAR + SHOW_LABELS, showLabels);
    }


    /* default toolbar for Mac and Non-Mac */
    private void createButtons() {

        // The label is created anew on each rebuild because removeAll discarded the previous one.
        fToolbarLabel = new MJLabel(sRes.getString("shortcut.ToolbarTitle"));
        fToolbarLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 6, 0, 0));

        fToolbar.add(fToolbarLabel);

        // With a null result the toolbar shows only the title label.
        Vector shortcuts = ShortcutUtils.getShortcutsByCategory(fCategory);

        if (shortcuts == null) {
          return; // just return, no shortcuts
        }

        Enumeration enumm = shortcuts.elements();

        while (enumm.hasMoreElements()) {
          Shortcut sc = (Shortcut)enumm.nextElement();



          if (fShowFullLabel) { // show full label, not icons only
            MJAbstractAction action = new ToolbarAction (sc.getLabel(), sc.getCallback(), sc.getIcon(), sc.getIconPath(), true);
            MJButton button = new MJButton(action);
            button.setText(sc.getLabel());

            button.setIcon (sc.getIcon());
            button.setBorderPainted(false);
            button.setMargin(new Insets(1,1,1,1)); // space to the outside border
            // The action sets the name as a tooltip, but this button already shows the label as
            // text, so the tooltip is cleared.
            button.setToolTipText(null);

            // The popup listener is attached only when this toolbar owns a popup.
            if (fPop != null) {
            button.addMouseListener(fMouseList);
            }

            button.setFocusTraversable(false);

            // Mac buttons get a generated pressed icon; other platforms get fly-over styling, plus
            // the fly-over border on Windows without XP appearance.
            if (!PlatformInfo.isMacintosh()) {
              button.setFlyOverAppearance(true);

              if (PlatformInfo.isWindows() && !PlatformInfo.useWindowsXPAppearance()) {
                button.setBorder(MJToolBar.getFlyOverBorder());
              }
            } else {
              button.setBorderPainted(false);
              button.setPressedIcon(MJToolBar.createMacPressedIcon(button.getIcon()));
            }

            button.setRolloverEnabled(true);

            fToolbar.add (button);

          } else {
            // JToolBar.add(Action) creates the button from the action itself, which was set to
            // show only its icon; the popup listener is attached so right-clicking a button still
            // works.
            fToolbar.add(new ToolbarAction(sc.getLabel(), sc.getCallback(), sc.getIcon(), sc.getIconPath(), true)).addMouseListener(fMouseList);
          }

        }
    }


    /**
     * Inserts items at explicit indexes so they appear at the top in this order. On a button,
     * edit, delete and a separator take 0 to 2, the label toggle takes 3, create 4, organize 5 and
     * help 6. Elsewhere on the toolbar the label toggle starts at 0.
     */
    public void contributeToMenu(JPopupMenu popup, MouseEvent event) {
        int index = 0;

        Component component = event.getComponent();

        if (component instanceof JButton) {
          JButton shortcutButton = (JButton)component;
          // The button's action supplies the label, callback and icon path that edit and delete
          // work on.
          ToolbarAction action = (ToolbarAction)shortcutButton.getAction();

          popup.add (new MJMenuItem(new EditShortcutAction(action)), index++);
          popup.add (new MJMenuItem(new DeleteShortcutAction(action)), index++);
          popup.add (new JSeparator(), index++);

        } // all other case, just use generic popup

        ShowLabelAction showLabelAction = new ShowLabelAction ();
        MJCheckBoxMenuItem lableToggle = new MJCheckBoxMenuItem(showLabelAction);
        // The check mark shows the current mode; selecting it runs ShowLabelAction, which flips
        // it.
        lableToggle.setSelected(fShowFullLabel);

        popup.add (lableToggle, index++);

        CreateShortcutAction createAction = new CreateShortcutAction();
        popup.add (new MJMenuItem(createAction), index++);

        OrganizeAction organizeAction = new OrganizeAction();
        popup.add (new MJMenuItem(organizeAction), index++);

        HelpAction helpAction = new HelpAction();
        popup.add (new MJMenuItem(helpAction), index++);

        // A trailing separator is added only when the menu is not this toolbar's own popup,
        // setting these items apart from whatever follows in that menu.
        if (fPop == null) {
          popup.add (new JSeparator(), index++);
        }
    }

    /**
     * Stores a shortcut's label, callback and icon path so the edit and delete actions can read
     * them back from the button.
     */
    public class ToolbarAction extends MJAbstractAction  {

      private String fCallback;
      private String fName;
      private String fIcon;

      public ToolbarAction(String name, String callback, Icon icon, String iconPath, boolean buttonOnly) {
        fCallback = callback;
        fName = name;
        // Keeps the icon path string, not the Icon, because the editor is given a path.
        fIcon = iconPath;

        if (buttonOnly) { // just show the button
            setButtonOnlyIcon(icon);
        }

        setTip(name);
        setName(name);
      }

      /**
       * Runs the callback as a command with its output going to the MATLAB console.
       */
      public void actionPerformed(ActionEvent e) {
        if (fMatlab != null) {
          fMatlab.evalConsoleOutput(fCallback);
        }
      }

      public String getCallback() {
        return fCallback;
      }

      public String getLabel() {
        return fName;
      }

      public String getIcon() {
        return fIcon;
      }

    }

    /**
     * Registered with ShortcutUtils in the constructor.
     */
    public class ShortcutsListener implements ActionListener {
      public void actionPerformed(ActionEvent event) {
        // need to update the toolbar
        shortcutsChanged();
      }
    }

    public class ShowLabelAction extends MJAbstractAction {
      public ShowLabelAction() {
        super (sRes.getString("shortcut.ToggleLabels"));
      }

      /**
       * Flips the mode, saves it so later toolbars start with it, then rebuilds every button in
       * the new style.
       */
      public void actionPerformed(ActionEvent evnet) {
        fShowFullLabel = !fShowFullLabel;
        savePrefs (fShowFullLabel);
        shortcutsChanged();
      }
     }

    class HelpAction extends MJAbstractAction {

      public HelpAction() {
        super(sRes.getString("shortcut.Help"));
      }

      public void actionPerformed(ActionEvent e) {
        // Opens the shortcuts topic from the matlab_env help map.
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"),  "matlab_shortcuts");
        return;
      }
    }

    class EditShortcutAction extends MJAbstractAction {

      ToolbarAction fAction;
      public EditShortcutAction(ToolbarAction action) {
        super(sRes.getString("shortcut.EditShortcut"));
        fAction = action;
      }

      /**
       * The wait cursor is set before invoking the editor and reset only after invoke returns.
       */
      public void actionPerformed(ActionEvent e) {
        String label = fAction.getLabel();
        String icon  = fAction.getIcon();
        String callback = fAction.getCallback();

        // need to change mouse cursor
        fToolbar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // invoke the editor
        ShortcutEditor.invoke (label, callback, icon, fCategory, false);
        fToolbar.setCursor(Cursor.getDefaultCursor());
      }

    }

    class DeleteShortcutAction extends MJAbstractAction {
      ToolbarAction fAction;
      public DeleteShortcutAction(ToolbarAction action) {
        super(sRes.getString("shortcut.DeleteShortcut"));
        fAction = action;
      }

      /**
       * MessageFormat puts the label into the confirmation text; the shortcut is removed only if
       * the user presses OK.
       */
      public void actionPerformed(ActionEvent e) {
        String label = fAction.getLabel();

        Object[] args = { label };

        String msg = MessageFormat.format(sRes.getString("shortcut.ConfirmDelete"), args);
        // need to confirm it
        if (JOptionPane.showConfirmDialog(fToolbar, msg, sRes.getString("shortcut.ConfirmDeleteTitle"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION ) {
          ShortcutUtils.removeShortcut(fCategory, label);
        }
      }
    }

    /**
     * CreateShortcutAction implements the Create Shortcut action of Shortcuts
     */
    class CreateShortcutAction extends MJAbstractAction {

        public CreateShortcutAction() {
            super(sRes.getString("shortcut.NewShortcut"));
        }

        /**
         * Starts the editor with a null label, an empty callback and a null icon, with the final
         * flag true where the edit action passes false.
         */
        public void actionPerformed(ActionEvent e) {
            // invoke the editor
            ShortcutEditor.invoke (null, "", null, fCategory, true);
            return;
        }
    }

    /**
     * OrganizeAction implements the Organize Shortcuts action of Shortcuts toolbar
     *
     */
    class OrganizeAction extends MJAbstractAction {

        public OrganizeAction() {
            super(sRes.getString("shortcut.OrganizeShortcuts"));
        }

        /**
         * The organizer is opened on a new thread, off the event thread; the window holding the
         * toolbar is cast to Frame to act as its parent.
         */
        public void actionPerformed(ActionEvent e) {

            new Thread (new Runnable() {
              public void run() {
                 ShortcutsOrganizer.invoke ((Frame)SwingUtilities.windowForComponent (fToolbar));
              }
            }).start();

        }
    }

    /**
     * implementation of drop target listener
     */
    class DragListener implements DropTargetListener {

			public DragListener() {
			}


			/**
			 * Accepts a drag as a copy only if it offers string or plain text data; otherwise the
			 * drag is refused.
			 */
			public void dragEnter(DropTargetDragEvent e) {
          if (!e.isDataFlavorSupported(DataFlavor.stringFlavor) && !e.isDataFlavorSupported (DataFlavor.plainTextFlavor)) {
            e.rejectDrag();
          } else {
            e.acceptDrag (DnDConstants.ACTION_COPY);
          }
      }

			public void dragExit(DropTargetEvent e) {
    	}

			public void dragOver(DropTargetDragEvent e) {
          if (!e.isDataFlavorSupported(DataFlavor.stringFlavor) && !e.isDataFlavorSupported (DataFlavor.plainTextFlavor)) {
            e.rejectDrag();
          } else {
            e.acceptDrag (DnDConstants.ACTION_COPY);
          }
      }

			/**
			 * Only stringFlavor is accepted on drop, so a drag offering only plain text passes
			 * dragOver but is rejected here.
			 */
			public void drop( DropTargetDropEvent e) {
          String txt = null;

          if (e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            e.acceptDrop(DnDConstants.ACTION_COPY);

            e.getCurrentDataFlavors();
            Transferable t = e.getTransferable();

            try {
              txt = (String)t.getTransferData(DataFlavor.stringFlavor);
            } catch(UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
            // On a transfer failure txt stays null, the drop is reported as failed, and the editor
            // is still opened with null text.
            e.dropComplete(txt != null);

            // invoke the editor
            // need to change mouse cursor
            fToolbar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Uses a five-argument invoke whose first argument is the add-dialog title, with the
            // dropped text passed third.
            ShortcutEditor.invoke (sRes.getString("shortcut.AddTitle"), null, txt, null, fCategory);
            fToolbar.setCursor(Cursor.getDefaultCursor());


          } else {
              e.rejectDrop();
          }
      }

			/**
			 * Drop action changes need no handling because every accepted drag is treated as a
			 * copy.
			 */
			public void dropActionChanged ( DropTargetDragEvent e ) {

      }
    }


    /**
     * Shows the toolbar in a test frame.
     */
    public static void main ( final String[] args )
    {
        // The frame is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                  MJFrame frame = new MJFrame ("Test Toolbar Frame");
                  frame.setDefaultCloseOperation(MJFrame.EXIT_ON_CLOSE);

                  MJTextArea textArea = new MJTextArea(5, 30);
                  textArea.setEditable(false);

                  MJScrollPane scrollPane = new MJScrollPane(textArea);

                  frame.setSize(new Dimension(450, 130));
                  frame.setLocation(200, 200);

                  String testCategory = "Test Toolbar Shortcuts";
                  Vector shortcuts = ShortcutUtils.getShortcutsByCategory(testCategory);

                  // The test category is seeded with two sample shortcuts only when it is missing
                  // or empty, so repeat runs add no duplicates.
                  if (shortcuts == null || shortcuts.size() == 0) {
                    // add it
                    ShortcutUtils.addNewCategory (testCategory);

                    // add some new ones
                    ShortcutUtils.addShortcutToBottom ("foo", "xyz",null,testCategory, "true");
                    ShortcutUtils.addShortcutToBottom ("foobar", "xyz",null,testCategory, "true");
                  }

                  // install the ShortcutToolbar
                  ShortcutsToolbar shortcutToolbar = new ShortcutsToolbar (testCategory, true);

                  // add to content panel
                  DTClientBase panel = new DTClientBase();
                  // The toolbar sits at the top edge and the scroll pane fills the rest of the
                  // panel.
                  panel.setLayout (new BorderLayout());

                  panel.add(shortcutToolbar, BorderLayout.PAGE_START);
                  panel.add (scrollPane, BorderLayout.CENTER);
                  panel.setOpaque (true);

                  frame.setContentPane (panel);
                  frame.pack();
                  frame.setVisible (true);
                }
          });
    }


} // end of class
