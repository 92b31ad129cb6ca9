package com.mathworks.ide.arrayeditor;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Array Editor application itself.  This class basically just provides a
 * toolbar, some menus, and a frame for the <CODE>VariableView</CODE>.
 */
public class ArrayEditor extends MWContainer implements MWWindowOwner, MWCommandTarget, DTApplication
{
    private static final int EDIT_PREFS = 101; // special 'preferences' command ID
    private static final String DELIM = "-";
    private static final String MY_NAME = "Array Editor"; // prefix of the window title

    private static Image sWindowIcon = null;
    private static Matlab sMatlab = null;

    private static Hashtable sEditors = null; // hashtable to store open editor windows, keyed by name-stack

    private static ArrayEditorPrefs sPreferences;

    private VariableView fVariableView;
    private ArrayEditorToolbar fToolbar;
    private MWTextField fWidthField;
    private MWTextField fHeightField;

    private MWFrameProxy fFrame;
    private DTClient fClient;
    private MWCommandCenter fCommandCenter;


    private ArrayEditor(String name, MWFrameProxy f)
    {
        // Created lazily because closeWindow drops the shared preferences when the last editor
        // closes.
        if (sPreferences == null)
            sPreferences = new ArrayEditorPrefs();

        fCommandCenter = new MWCommandCenter(this);

        //
        // Set the initial enabled state of the commands.
        //
        fCommandCenter.setCommandEnabled(900, false);
        fCommandCenter.setCommandEnabled(910, false);
        fCommandCenter.setCommandEnabled(920, false);
        fCommandCenter.setCommandEnabled(1070, false);
        fCommandCenter.setCommandEnabled(1060, true);
        fCommandCenter.setCommandEnabled(EDIT_PREFS, true);


        setLayout(new BorderLayout());

        this.fVariableView = new VariableView(name, fCommandCenter);
        if (PlatformInfo.getAppearance() != 1)
            this.fVariableView.setBorderStyle(0);
        this.add(this.fVariableView, BorderLayout.CENTER);

        //
        // get preferences and apply them to the viewer
        //
        if (sPreferences.getUseDesktopFont())
            this.fVariableView.setFont(sPreferences.getDesktopFont());
        else
            this.fVariableView.setFont(sPreferences.getFont());
        this.fVariableView.setFormat(sPreferences.getFormat());
        this.fVariableView.setReturnKeyMode(sPreferences.getReturnKeyMode());
        this.fVariableView.setTabKeyMode(sPreferences.getTabKeyMode());

        this.fToolbar = new ArrayEditorToolbar(this.fCommandCenter);
        this.fVariableView.addArrayViewListener(this.fToolbar);
        this.add(this.fToolbar, BorderLayout.NORTH);


        //
        // Create a new frame to contain us iff one isn't provided.  If it is provided,
        // we just use that frame.
        //
        if (f == null)
            this.fFrame = new MWFrameProxy(this, this.getLongName());
        else
            this.fFrame = f;

        // Registered here and unregistered in closeWindow; the two must stay paired.
        WindowRegistry.getRegistry().register(this);

        //
        // Set up some preferences
        //
        Rectangle bounds = sPreferences.getBounds();

        //
        // platform-specific window icon
        //
        if (sWindowIcon == null)
        {
            if (PlatformInfo.isWindows())
                sWindowIcon = new MWImageResource(
                    "/com/mathworks/ide/arrayeditor/resources/arrayeditor32.gif").getImage();
            else
                sWindowIcon = new MWImageResource(
                    "/com/mathworks/ide/arrayeditor/resources/arrayeditor48.gif").getImage();
        }

        this.fFrame.setIconImage(sWindowIcon);

        //
        // Minimum and maximum frame size
        //
        this.fFrame.setFrameLimits(300, 100, Integer.MAX_VALUE, Integer.MAX_VALUE);
        //
        // Okay, set the size and location of the frame so that we're ready to go
        //
        this.fFrame.setFrameLocation(bounds.x, bounds.y);
        this.fFrame.setFrameSize(bounds.width, bounds.height);
        //
        // Okay, now we can add in our content.. the frame is sized so that content won't
        // have to be adjusted
        //
        this.fFrame.add(this, BorderLayout.CENTER);

    }


    private ArrayEditor(String name)
    {
        this(name, null);
    }


    //
    // MWCommandTarget interface
    //
    public void doCommand(int commandNumber)
    {
        switch (commandNumber)
        {
            case -103:
            {
                closeWindow();
            }
            break;

            case EDIT_PREFS:
            {
                doEditPrefs();
            }
            break;

            case 512:
            {
                fVariableView.doInsertItems();
            }
            break;

            // Commands 513 and 1070 both delete items.
            case 513:
            case 1070:
            {
                fVariableView.doDeleteItems();
            }
            break;

            case 516:
            {
                fVariableView.doDelete();
            }
            break;

            case 900:
            {
                fVariableView.doCut();
            }
            break;

            case 910:
            {
                fVariableView.doCopy();
            }
            break;

            case 920:
            {
                fVariableView.doPaste();
            }
            break;

            case 1060:
            {
                fVariableView.doSelectAll();
            }
            break;
        }
    }


    private void doEditPrefs()
    {
        ArrayEditorPrefs.showPrefsDialog();
    }


    //
    // MWWindowOwner interface
    //
    public void requestFocus()
    {
        this.fVariableView.requestFocus();
    }


    public int closeWindow()
    {
        if (this.fFrame != null)
        {
            // Commit the cell being edited while the view is still attached, before the frame is
            // hidden and disposed.
            this.fVariableView.commitEditingCell();

            //
            // Save the current dock status, size, and location for this ArrayEditor
            //
            if (this.fClient != null)
            {
                DTDockPath dp = this.fClient.getDockPath();
                if (dp != null)
                {
                    // A container ID other than 0 is treated as external. Then only the frame
                    // bounds are kept; when docked, the path and the docked size are kept instead.
                    boolean e = dp.getContainerID() != 0;
                    sPreferences.setExternal(e);

                    if (e)
                    {
                        //
                        // if it's external, remember the location.  If it's docked,
                        // we have to remember the docking position and the size.
                        //
                        sPreferences.setBounds(dp.getFrameBounds());
                    }
                    else
                    {
                        sPreferences.setPath(dp.getPathString());

                        Container p = this.fFrame.getParent();
                        // A docked editor may sit inside a tab panel; in that case the size is
                        // taken from the tab panel's parent.
                        if ((Object) p instanceof MWTabPanel)
                            p = p.getParent();

                        Dimension d = null;
                        if (p != null)
                            d = p.getSize();
                        else
                            d = this.getSize();

                        // Only width and height matter for a docked editor, so the origin is
                        // stored as 0,0.
                        Rectangle bounds = new Rectangle(0, 0, d.width, d.height);
                        sPreferences.setBounds(bounds);
                    }
                }
            }

            this.fFrame.setVisible(false);
            this.remove(this.fVariableView);
            WindowRegistry.getRegistry().unregister(this);
            this.fFrame.dispose();

            // Must use the same varName-stack key as createArrayEditor, or the closed editor stays
            // in the table and would be brought to the front again.
            if (sEditors != null)
            {
                StringBuffer sb = new StringBuffer();
                sb.append(fVariableView.getVariableName());
                sb.append(DELIM);
                sb.append(fVariableView.getStack());
                String theKey = sb.toString();
                if (sEditors.containsKey(theKey))
                    sEditors.remove(theKey);

                // When the last editor closes, preferences stop listening and are dropped. The
                // constructor and getPreferences() create a fresh object on the next use.
                if (sPreferences != null && sEditors.size() == 0)
                {
                    //
                    // last editor closed: stop listening for preference changes
                    //
                    sPreferences.stopListening();

                    sPreferences = null;
                }
            }
        }

        // Runs whether or not a frame existed. After this, fVariableView is null, and methods that
        // use it must not be called on this editor.
        this.fVariableView.releaseViewers();
        this.fVariableView = null;

        return 0;
    }


    public void setActive(boolean newState)
    {
    }


    // DTApplication interface
    public String getShortName()
    {
        StringBuffer sb = new StringBuffer(MY_NAME);
        sb.append(": ").append(this.getArrayView().getVariableName());
        return sb.toString();
    }


    public String getLongName()
    {
        StringBuffer sb = new StringBuffer(MY_NAME);
        sb.append(": ").append(this.getArrayView().getVariableName());
        return sb.toString();
    }


    public int desktopSaveAction()
    {
        return 2;
    }


    public boolean restoreState(DataInputStream din)
    {
        // nothing is restored
        return true;
    }


    public int getApplicationType()
    {
        return 2;
    }


    public boolean saveState(DataOutputStream dout)
    {
        // nothing is saved
        return true;
    }


    public MWMenuBar mergeMenus(MWMenuBar menuBar)
    {
        MWMenu menu;
        DTMenu dtmenu;
        for (int i = 0; i < menuBar.getMenuCount(); i++)
        {
            menu = menuBar.getMenu(i);
            if (menu instanceof DTMenu)
            {
                dtmenu = (DTMenu)menu;
                // The Edit menu is matched by its label with or without the ampersand. Other menus
                // are left as they are, and the same bar is returned.
                if (dtmenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit"))
                    || dtmenu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand")))
                {
                    // Adds cut, copy, paste, 1070 and select-all to the Edit menu, in that order.
                    dtmenu.addMenuItem(this.fCommandCenter, 900);
                    dtmenu.addMenuItem(this.fCommandCenter, 910);
                    dtmenu.addMenuItem(this.fCommandCenter, 920);
                    dtmenu.addMenuItem(this.fCommandCenter, 1070);
                    dtmenu.addMenuItem(this.fCommandCenter, 1060);
                }
            }
        }
        return menuBar;
    }


    public void docked()
    {
    }


    public void undocked()
    {
    }


    /**
     * Get the current <CODE>ArrayEditorPrefs</CODE> object.  If it's null, create
     * a new one.
     *
     * @return <CODE>ArrayEditorPrefs</CODE>
     */
    protected static ArrayEditorPrefs getPreferences()
    {
        if (sPreferences == null)
            sPreferences = new ArrayEditorPrefs();

        return sPreferences;
    }


    /**
     * Return the <CODE>VariableView</CODE> that we're viewing/editing.
     *
     * @return <CODE>VariableView</CODE>
     */
    protected VariableView getArrayView()
    {
        return this.fVariableView;
    }


    //
    // TOOLBAR
    //
    /**
     * Create a toolbar to show the available commands and to provide a field for
     * setting the size of the variable.
     */
    private class ArrayEditorToolbar extends MWPanel
        implements ActionListener
    {
        private FormatChoice fChoice;


        ArrayEditorToolbar(MWCommandCenter commander)
        {
            this.setLayout(new BorderLayout());

            MWToolbar leftSide = new MWToolbar();
            leftSide.setName("ArrayEditorToolbar");

            //
            // Image buttons for cut, copy, and paste
            //
            leftSide.addImageButton("/com/mathworks/mwt/resources/cut.gif",
                                    900,
                                    ArrayViewUtils.getResource("toolbar.Cut"),
                                    commander).setName("Cut");

            leftSide.addImageButton("/com/mathworks/mwt/resources/copy.gif",
                                    910,
                                    ArrayViewUtils.getResource("toolbar.Copy"),
                                    commander).setName("Copy");

            leftSide.addImageButton("/com/mathworks/mwt/resources/paste.gif",
                                    920,
                                    ArrayViewUtils.getResource("toolbar.Paste"),
                                    commander).setName("Paste");

            leftSide.addSpacer();

            //
            // add in format dropdown
            //
            this.fChoice = new FormatChoice(fVariableView.getFormat());
            fChoice.addItemListener(new FormatChanger());
            leftSide.addComponent(this.fChoice);

            leftSide.addSpacer();

            //
            // width and height fields
            //
            MWPanel tfPanel = fieldPanel();
            leftSide.addComponent(tfPanel);

            MWToolbar rightSide = new MWToolbar();

            MWCloseBox closeBox = new MWCloseBox(commander, ArrayViewUtils.getResource("toolbar.CloseTooltip"));
            closeBox.setName("Close Current Variable");
            closeBox.setFocusBehavior(false);

            rightSide.addComponent(closeBox);

            if (PlatformInfo.getAppearance() != 1)
            {
                int space = 5;
                rightSide.addSpacer(space);
            }

            this.add(leftSide, BorderLayout.CENTER);
            this.add(rightSide, BorderLayout.EAST);
        }


        /**
         * Each field gets its own SizeChanger, so each keeps its own re-entry flag and pending
         * values.
         */
        private MWPanel fieldPanel()
        {
            MWPanel holder = new MWPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

            SizeChanger wc = new SizeChanger();
            SizeChanger hc = new SizeChanger();

            int nChars = 6;
            fWidthField = new MWTextField(nChars);
            fWidthField.setName("WidthField");
            fWidthField.addActionListener(wc);
            fWidthField.addFocusListener(wc);

            fHeightField = new MWTextField(nChars);
            fHeightField.setName("HeightField");
            fHeightField.addActionListener(hc);
            fHeightField.addFocusListener(hc);

            MWLabel label = new MWLabel(ArrayViewUtils.getResource("label.Size"));
            label.setName("SizeLabel");
            holder.add(label);

            // Height is added before width, so the toolbar reads size, height, "by", width.
            holder.add(fHeightField);

            label = new MWLabel(ArrayViewUtils.getResource("label.By"));
            label.setName("ByLabel");
            holder.add(label);

            holder.add(fWidthField);

            return holder;
        }


        //
        // ActionListener interface
        //
        public void actionPerformed(ActionEvent evt)
        {
            this.updateControls();
        }


        //
        // update the toolbar from changes received from viewer (via ArrayViewListener)
        //
        void updateControls()
        {
            if (fVariableView != null)
            {
                boolean editable;

                int type = fVariableView.getType();
                int width = fVariableView.getVarWidth();

                String s1 = Integer.toString(fVariableView.getVarHeight());
                String s2 = Integer.toString(width);

                fHeightField.setText(s1);
                fWidthField.setText(s2);

                // Only the listed types get enabled controls. The format choice also needs a type
                // other than 1, while the size fields depend only on status 1, 4 or 7. Every other
                // type disables all three.
                switch (type)
                {
                    case 1:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    {
                        int status = fVariableView.getStatus();
                        boolean enable = (type != 1);
                        editable = (status == 1
                            || status == 4
                            || status == 7);
                        enable = enable && editable;

                        fChoice.setEnabled(enable);
                        fHeightField.setEnabled(editable);
                        fWidthField.setEnabled(editable);
                    }
                    break;

                    default:
                    {
                        fChoice.setEnabled(false);
                        fHeightField.setEnabled(false);
                        fWidthField.setEnabled(false);
                    }
                    break;
                }
            }
        }
    }


    //
    // SIZE CHANGER
    //
    /**
     * Listen to the Width and Height fields; make the appropriate changes to the
     * matrix size as they occur inside the variable view.
     */
    private class SizeChanger extends FocusAdapter
        implements  ActionListener, Runnable
    {
        private int fOldValue;
        private int fNewValue;
        private MWTextField fField;
        private boolean fDealingWithIt = false;

        //
        // ActionListener interface
        //
        public void actionPerformed(ActionEvent evt)
        {
            this.updateViaTextField((MWTextField)evt.getSource());
        }


        public void focusLost(FocusEvent evt)
        {
            MWTextField field = (MWTextField)evt.getSource();
            // Clears the text selection before the value is applied.
            field.setSel(0,0);
            this.updateViaTextField(field);
        }


        //
        // Shrinking deletes data, so ask the user before applying the new size.
        //
        public void run()
        {
            String warning = ArrayViewUtils.getResource("alert.WarnOfDeletion");

            Frame f = (Frame)MWUtils.getTopLevelWindow(ArrayEditor.this);
            boolean proceed = ArrayViewUtils.askUser(f, warning);

            if (proceed)
            {
                if (fField == fWidthField)
                    fVariableView.setVarWidth(this.fNewValue);
                else
                    fVariableView.setVarHeight(this.fNewValue);

                fVariableView.repaint();
            }
            else
            {
                fField.setText(Integer.toString(this.fOldValue));
            }

            this.fDealingWithIt = false;
        }


        private void updateViaTextField(MWTextField field)
        {
            // fDealingWithIt blocks re-entry: pressing Return and then losing focus both arrive
            // here, and a pending shrink confirmation must not start a second one. While the alert
            // thread runs, the flag stays set until run() clears it.
            if (!this.fDealingWithIt)
            {
                this.fDealingWithIt = true;
                boolean done = true;

                String str = field.getText();
                // Stays -1 when the text does not parse, so bad input takes the same path as a
                // negative number and the field is reset to the current size.
                int val = -1;

                try
                {
                    val = Integer.parseInt(str);
                }
                catch (Exception e)
                {
                }

                int current;
                if (field == fWidthField)
                    current = fVariableView.getVarWidth();
                else
                    current = fVariableView.getVarHeight();

                //
                // Shrinking deletes data, so warn the user first
                //
                if (val >= 0)
                {
                    // Shrinking is confirmed on its own thread, so this handler returns before the
                    // user answers. For example, a width of 10 typed as 4 starts the alert with
                    // fOldValue 10 and fNewValue 4.
                    if (val < current)
                    {
                        done = false;
                        this.fField = field;
                        this.fNewValue = val;
                        this.fOldValue = current;
                        Thread t = new Thread(this, "Array Editor Alert Thread");
                        t.start();
                    }
                    else if (val != current)
                    {
                        if (field == fWidthField)
                            fVariableView.setVarWidth(val);
                        else
                            fVariableView.setVarHeight(val);
                    }
                }
                else
                {
                    field.setText(Integer.toString(current));
                }

                // The flag stays true only when a confirmation thread was started (done is false);
                // every other path clears it here.
                this.fDealingWithIt = !done;
            }
        }

    }


    //
    // FORMAT LISTENER
    //
    /**
     * Listen to the Format choice item in the toolbar
     */
    private class FormatChanger implements ItemListener
    {
        //
        // ItemListener interface
        //
        public void itemStateChanged(ItemEvent evt)
        {
            FormatChoice fc = (FormatChoice)evt.getItemSelectable();

            fVariableView.setFormat(fc.getFormat());
            // Hands focus back to the view after a format is picked.
            fVariableView.requestFocus();
        }

    }


    /**
     * Do everything necessary to finish invoking the Array Editor
     */
    protected static void completeInvoke(String varName, String stack, MLArrayRef ref,
                                         boolean aeCalledRecursively, boolean checkArraySize)
    {
        // A non-null str is a status message: stack null, missing variable, or whatever
        // supportedType returns.
        String str = null;
        ArrayEditor existingEditor = null;

        if (stack == null)
            str = ArrayViewUtils.getResource("status.Error");
        else
        {
            if (ref == null)
                if (aeCalledRecursively)
                    str = ArrayViewUtils.getResource("status.Unsupported");
                else
                    str = ArrayViewUtils.getResource("status.Nonexistent");
            else
            {
                StringBuffer sb = new StringBuffer();
                sb.append(varName);
                sb.append(ArrayEditor.DELIM);
                sb.append(stack);
                String key = sb.toString();
                // Looked up only when both stack and ref are present; otherwise existingEditor
                // stays null.
                existingEditor = getExistingEditor(key);

                str = MatlabVariableData.supportedType(ref);
            }
        }

        if (str != null && existingEditor == null)
        {
            System.out.println(str);
        }
        else
        {
            //
            // if the editor is already open, bring it to the front. If not,
            // create one & figure out where to dock it.
            //
            createArrayEditor(varName, stack);
        }
    }


    /**
     * Create an editor.  This method checks for an existing editor for the given
     * variable name in the same stack.  If it finds one, it brings it to the front of
     * the window system.  Otherwise, it determines where to dock it, or places it
     * as a separate frame, and adds the client to the Desktop.
     *
     * @param varName the name of the variable stored in MATLAB.
     * @param stack the name of the stack in which the variable lives.
     */
    private static void createArrayEditor(String varName, String stack)
    {
        // Key is varName, DELIM and stack joined. For example, variable "a" in stack "s" gives
        // "a-s". closeWindow and completeInvoke build it the same way, so all three must stay in
        // step.
        StringBuffer sb = new StringBuffer();
        sb.append(varName);
        sb.append(ArrayEditor.DELIM);
        sb.append(stack);
        String key = sb.toString();

        // Always called before the put below. getExistingEditor creates sEditors when it is null,
        // so the put never meets a null table.
        ArrayEditor ae = getExistingEditor(key);

        MLDesktop mld = MLDesktop.getMLDesktop(); // might be null

        if (ae == null)
        {
            ae = new ArrayEditor(varName);
            ArrayEditor master = getMasterEditor();

            DTDockPath dockPath = null;
            MWFrameProxy f = ae.fFrame;

            // A new editor shares the dock path of an open editor. Only when none is open are the
            // saved preferences used.
            if (master != null && master.fClient != null)
                dockPath = master.fClient.getDockPath();
            else
            {
                //
                // figure out where to put this... dock or tear-off
                //
                boolean tearoff = sPreferences.isExternal();
                String path = sPreferences.getPath();

                // An external preference, or no saved path, gives a dock path built from the
                // editor's own frame. Otherwise the saved size goes to both content and frame
                // before docking into the saved path.
                if (tearoff || path == null || path.length() <= 0)
                {
                    dockPath = new DTDockPath(f);
                }
                else
                {
                    Rectangle bounds = sPreferences.getBounds();
                    ae.setSize(bounds.width, bounds.height);
                    ae.fFrame.setSize(bounds.width, bounds.height);
                    dockPath = new DTDockPath(path);
                }
            }

            DTClient client;
            //
            // If we're in the desktop, add the client as active
            //
            if (mld != null)
                client = MLDesktop.addClient(ae, dockPath, ae.getLongName(), true);
            else
                client = MLDesktop.addClient(ae, dockPath, ae.getLongName());

            ae.fClient = client;

            //
            // We created a new editor... add it to the list
            //
            sEditors.put(key, ae);
        }
        else
        {
            //
            // Found a match... bring it to the front
            //
            Container c = ae.getParent();
            MWFrameProxy f = (MWFrameProxy)(Object)c;
            f.toFront();
        }
    }


    /**
     * Return the first open Array Editor, whose dock position is used for new editors.
     *
     * @return an <CODE>ArrayEditor</CODE> if one is running; null otherwise.
     */
    private static ArrayEditor getMasterEditor()
    {
        ArrayEditor ae = null;

        if (sEditors != null && sEditors.size() > 0)
        {
            Enumeration e = sEditors.elements();
            if (e.hasMoreElements())
                ae = (ArrayEditor)e.nextElement();
        }

        return ae;
    }


    /**
     * If we have an Array Editor, return it!
     *
     * @param key a <CODE>String</CODE> in the form of varName-stackName.
     * @return null if you don't have one; an <CODE>ArrayEditor</CODE> if you do!
     */
    private static ArrayEditor getExistingEditor(String key)
    {
        ArrayEditor ae = null;
        if (sEditors == null)
            sEditors = new Hashtable();

        if (sEditors.containsKey(key))
            ae = (ArrayEditor)sEditors.get(key);

        return ae;
    }


    /**
     * @return an <CODE>Enumeration</CODE> of all the ArrayEditors that are currently
     *         running.
     */
    protected static Enumeration getOpenArrayEditors()
    {
        // Null when no editor has been looked up or created yet, not an empty enumeration.
        Enumeration e = null;
        if (sEditors != null)
            e = sEditors.elements();
        return e;
    }


    private static void invoke(String varname)
    {
        // A call without the flag is treated as the outermost one.
        invoke(varname, true);
    }


    private static void invoke(String varname, boolean isOutermost)
    {
        ArrayViewLooper.invoke(varname, isOutermost);
    }

}
