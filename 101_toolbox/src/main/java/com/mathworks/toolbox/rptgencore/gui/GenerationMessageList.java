/*
 * Shows report-generation messages in a scrolling list under a drop-down of priority levels 0
 * through 6, and keeps every message in a history so the list can be rebuilt whenever the level
 * changes. addMessage indents each text by its priority, stores it in the history and shows it
 * only if its priority is at or below the current level. setPriorityFilter saves the level in
 * preferences and rebuilds the list from the history. Work that touches Swing models is run
 * directly on the event dispatch thread or posted there with invokeLater, and the history can also
 * be exported as plain text or a DocBook node.
 */
package com.mathworks.toolbox.rptgencore.gui;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.toolbox.rptgencore.GenerationMessageClient;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractCopyAction;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

//Panel that keeps a history of generation messages and lists those
//at or below the selected priority filter level.
public class GenerationMessageList
    extends MJPanel
    implements GenerationMessageClient, ClipboardOwner
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.rptgencore.gui.resources.RES_MessageList");

    // store strings in ListModule, which is set as model for fMessageList
    private DefaultListModel fListData;
    private MJList fMessageList;
    /**
     * Holds every Message in arrival order, whatever the filter, so a later rise in level can
     * bring back messages that were hidden. Initial capacity zero, growing 50 slots at a time.
     */
    private Vector fMessageHistory;
    private MJComboBox fFilterSelect;
    /**
     * Current level, also used as the drop-down index, so it must lie in 0..6 for setSelectedIndex
     * to accept it.
     */
    private int fFilterLevel;
    private MJPopupMenu fListMenu;

    public GenerationMessageList() {
        super(new BorderLayout());

        fMessageHistory = new Vector(0,50);
        // Reads the saved level, defaulting to 3, before the drop-down is built so the first
        // selection matches it.
        fFilterLevel = getFilterPersistenceLevel();

        fFilterSelect = new MJComboBox();
        fFilterSelect.setEditable(false);
        // Items are added in level order so that item index equals priority level.
        fFilterSelect.addItem("0) " + sRes.getString("filter.0"));
        fFilterSelect.addItem("1) " + sRes.getString("filter.1"));
        fFilterSelect.addItem("2) " + sRes.getString("filter.2"));
        fFilterSelect.addItem("3) " + sRes.getString("filter.3"));
        fFilterSelect.addItem("4) " + sRes.getString("filter.4"));
        fFilterSelect.addItem("5) " + sRes.getString("filter.5"));
        fFilterSelect.addItem("6) " + sRes.getString("filter.6"));
        fFilterSelect.setSelectedIndex(fFilterLevel);
        fFilterSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPriorityFilter(fFilterSelect.getSelectedIndex());
            }
        });
        add(fFilterSelect,BorderLayout.NORTH);

        fMessageList = new MJList();
        fMessageList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        MJAbstractAction copyAction = setupCopyAction();

        //Create menu
        fListMenu = new MJPopupMenu();
        fListMenu.setInvoker(fMessageList);
        // The popup test runs on both press and release because platforms differ on which of the
        // two is the popup trigger.
        fMessageList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                maybeShowPopup(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                maybeShowPopup(evt);
            }

            private void maybeShowPopup(MouseEvent evt){
                if (evt.isPopupTrigger()){
                    fListMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });

        fListMenu.add(copyAction);
        MJMenuItem selectAllMenu = new MJMenuItem("Select All", KeyEvent.VK_A);
        fListMenu.add(selectAllMenu);
        selectAllMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doSelectAll();
                }
            });

        // create the messageList module after all other components created
        fListData = new DefaultListModel();
        fMessageList.setModel(fListData);

        add(new JScrollPane(fMessageList), BorderLayout.CENTER);
        // Starts from an empty list, selection and history.
        clearMessages();
    }

    /**
     * Wires one copy action to the list's keyboard shortcuts and returns it so the popup menu can
     * share it.
     */
    private MJAbstractAction setupCopyAction() {
        final MJAbstractAction copyAction = new AbstractCopyAction() {
            public void actionPerformed(ActionEvent ev) {
                doCopy();
            }
        };

        copyAction.setEnabled(true);

        InputMap inputMap = fMessageList.getInputMap(WHEN_FOCUSED);

        // add copy action
        MInputMap miputMap = new MInputMap();
        // The new map is chained to the list's existing focused map, so bindings it does not
        // define still resolve through the old one.
        miputMap.setParent(inputMap);
        fMessageList.setInputMap(WHEN_FOCUSED, miputMap);

        // Copy key bindings from the desktop's key binding set are added to the new map and bound
        // to the copy action by name.
        MatlabKeyBindings.getManager().addKeyBindings("MATLABDesktop", DefaultEditorKit.copyAction,
                miputMap);
        fMessageList.getActionMap().put(DefaultEditorKit.copyAction, copyAction);

        // support native ctrl + c
        fMessageList.getActionMap().put("copy", copyAction);

        return copyAction;

    }

    /**
     * The argument sets how many rows the list shows without scrolling, not a pixel width.
     */
    public GenerationMessageList(int w) {
        this();
        fMessageList.setVisibleRowCount(w);
    }

    public void doSelectAll() {
        fMessageList.setSelectionInterval(0, fListData.getSize() - 1);
    }

    /**
     * Copies the selected lines, or every line when nothing is selected, each followed by a
     * newline; two selected lines "a" and "b" become "a\nb\n". On X Windows no clipboard owner is
     * passed, elsewhere this panel is.
     */
    public void doCopy() {
        Object[] objs;
        objs = fMessageList.getSelectedValues();
        if (objs.length == 0) {
            doSelectAll();
            objs = fMessageList.getSelectedValues();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objs.length; i++) {
            sb.append(objs[i].toString());
            sb.append('\n');
        }

        MJClipboard.getMJClipboard().setContents(sb.toString(), (!PlatformInfo.isXWindows()) ? this : null);

    }

    /**
     * Exports the whole history regardless of the filter, one message per line, as a
     * programlisting element whose xml:space="preserve" keeps the priority indentation.
     */
    public Node toDocBook(Document doc) {
        StringBuffer blob = new StringBuffer();
        Enumeration e = fMessageHistory.elements();
        while (e.hasMoreElements()) {
            blob.append(e.nextElement());
            blob.append('\n');
        }
        Text text = doc.createTextNode(blob.toString());
        Element programlisting = doc.createElement("programlisting");
        programlisting.setAttribute("xml:space","preserve");
        programlisting.appendChild(text);
        return programlisting;
    }

    /**
     * Subclasses can return a different key to keep their own saved filter level.
     */
    protected String useFilterPersistenceKey() {
        return "rptgen.messagelist.filter";
    }

    private int getFilterPersistenceLevel() {
        return Prefs.getIntegerPref(useFilterPersistenceKey(), 3);
    }

    private void setFilterPersistenceLevel(int level) {
        Prefs.setIntegerPref(useFilterPersistenceKey(), level);
    }

    // frameify the GenerationMessageList
    public void frameify() {
        if(SwingUtilities.isEventDispatchThread()) {
            final MJFrame lFrame = new MJFrame(sRes.getString("list.title"));
            lFrame.setDefaultCloseOperation(MJFrame.HIDE_ON_CLOSE);
            lFrame.getContentPane().add(this, BorderLayout.CENTER);

            final URL lImageURL = this.getClass().getResource("resources/ReportGenerator.gif");
            if (lImageURL != null) {
                final Image lImage = Toolkit.getDefaultToolkit().getImage(lImageURL);
                if(lImage != null) lFrame.setIconImage(lImage);
            }

            lFrame.pack();
            lFrame.setVisible(true);
            lFrame.toFront();
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        GenerationMessageList.this.frameify();
                    }
                });
        }
    }

    // show or hide (if frameified)
    public void setFrameVisible(boolean showHide) {
        // Acts on the window that holds this panel; off the event dispatch thread, the same call
        // is reposted with the same flag.
        if(SwingUtilities.isEventDispatchThread()) {
            Window window = SwingUtilities.windowForComponent(this);
            window.setVisible(showHide);
            if(showHide) window.toFront();
        } else if(showHide) {
            SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        GenerationMessageList.this.setFrameVisible(true);
                    }
                });
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        GenerationMessageList.this.setFrameVisible(false);
                    }
                });
        }
    }

    public synchronized void clearMessages() {
        if(SwingUtilities.isEventDispatchThread()) {
            clearMessagesNow();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        clearMessagesNow();
                    }
                });
        }
    }

    /**
     * Empties the visible model and the history together so a later filter change cannot bring old
     * messages back.
     */
    private void clearMessagesNow() {
        fListData.removeAllElements();
        fMessageList.clearSelection();
        fMessageHistory.removeAllElements();
    }

    //Implements the method in the GenerationMessageClient interface.
    public synchronized void addMessage(String text, int priority) {
        final String s = GenerationDisplayClient.indentString(text, priority);
        final Message m = new Message(s, priority);
        if(priority <= fFilterLevel) {
            if(SwingUtilities.isEventDispatchThread()) {
                addListMessage(s);
            } else {
                // From another thread the Message object itself is queued, not the string, so
                // DeferredMessageAdder can tell whether a filter rebuild already added it.
                SwingUtilities.invokeLater(new DeferredMessageAdder(m));
            }
        }
        fMessageHistory.addElement(m);
    }

    //Append the parameter to the end of the list.
    private void addListMessage(String s) {
        //append string to the message list module as a single element
        fListData.addElement(s);
        // Scrolls so the newest line stays in view.
        fMessageList.ensureIndexIsVisible(fListData.getSize() - 1);
    }

    private class DeferredMessageAdder implements Runnable {
        private Message fMessage;

        public DeferredMessageAdder(Message m) {
            fMessage = m;
        }

        /**
         * Skips the add when the model already holds this same Message, as happens when
         * updatePriorityFilter ran after the message entered the history but before this task ran.
         */
        public void run() {
            if (!fListData.contains(fMessage)) {
                addListMessage(fMessage.toString());
            }
        }
    }

    // Implements the method in the GenerationMessageClient interface.
    public synchronized void setPriorityFilter(int filter) {
        // The level is stored and saved at once; the visible rebuild happens on the event dispatch
        // thread.
        fFilterLevel = filter;
        setFilterPersistenceLevel(fFilterLevel);
        if (SwingUtilities.isEventDispatchThread()) {
            updatePriorityFilter();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    GenerationMessageList.this.updatePriorityFilter();
                }
            });
        }
    }

    /**
     * Syncs the drop-down to the level, then refills the model with Message objects from the
     * history whose priority passes, stopping at the first null entry.
     */
    private synchronized void updatePriorityFilter() {
        fFilterSelect.setSelectedIndex(fFilterLevel);
        fListData.removeAllElements();
        for (Enumeration e = fMessageHistory.elements(); e.hasMoreElements();) {
            Message thisMessage = (Message) e.nextElement();
            if (thisMessage == null) break;
            if (thisMessage.fPriority <= fFilterLevel) {
                fListData.addElement(thisMessage);
            }
        }
    }

    // Implements the method in the GenerationMessageClient interface.
    public int getPriorityFilter() { return fFilterLevel; }

    public String showMessageAsString() {
        return(showMessagesAsString(fFilterLevel));
    }

    /**
     * Builds the same text the list would show at the given level, one message per line, with no
     * effect on the current filter.
     */
    public String showMessagesAsString(int filterLevel) {
        String returned = "";
        for (Enumeration e = fMessageHistory.elements(); e.hasMoreElements();) {
            Message thisMessage = (Message) e.nextElement();
            if (thisMessage == null) {
                break;
            }
            if (thisMessage.fPriority <= filterLevel) {
                returned += thisMessage.fMessage + "\n";
            }
        }
        return returned;
    }

    /**
     * Pairs the indented text with its priority; toString returns the text so the list and
     * clipboard show just the message.
     */
    private class Message {
        public String fMessage;
        public int fPriority;

        public Message(String text, int priority) {
            fMessage = text;
            fPriority = priority;
        }

        public String toString() {
            return fMessage;
        }
    }

    /**
     * Opens a standalone framed list with 25 visible rows.
     */
    public static void main(String[] args) {
        GenerationMessageList mainDisplay = new GenerationMessageList(25);
        mainDisplay.frameify();
    }

    public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
        //do nothing. this clipboard owner should not own anything.
    }
}
