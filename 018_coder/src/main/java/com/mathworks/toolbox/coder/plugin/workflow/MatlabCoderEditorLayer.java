/*
 * Shows a hover popup with proposed types data for identifiers under the mouse in a MATLAB editor
 * pane. The constructor subscribes the layer to ProposeTypesWidget, so updateData receives each
 * new ProposedTypesModel. updateData then asks MATLAB, asynchronously, for each function's
 * variable kinds and stores them in fVariablesMap. enable starts a daemon timer whose polls run on
 * the event dispatch thread. Each poll finds the word under the pointer, opens a Poppy dialog when
 * both maps hold data for it, and disposes the dialog after the pointer has stayed away longer
 * than DELAY. The popup and its hide timestamp are static, so every layer instance shares them;
 * cleanup unsubscribes the layer and stops its timer.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;

import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.ExtUtilities;

public class MatlabCoderEditorLayer implements EditorLayer, ProposedTypesListener 
{
    /**
     * One shared MATLAB interface object for every layer instance, used to evaluate the
     * variable-info query in updateData.
     */
    private final static Matlab MATLAB = new Matlab();
    public static final String LAYER_NAME = "Proposed Types Editor Highlighter Layer"; 
    /**
     * DELAY is also the wait before the first poll, as well as the grace period after the pointer
     * leaves both the word and the popup.
     */
    public static final long DELAY = 4000; // msec to delay before hiding popup window after mouse is moved away.
    public static final long PERIOD = 500;  // msec period between polls
    private SyntaxTextPane fPane;
    private Timer fPeriodicTimer;
    /**
     * Null until the first updateData call; each poll returns early while it is null.
     */
    private ProposedTypesModel fProposedTypesMap;
    /**
     * Maps function name to variable name to kind ("IOVariables", "TempVariables",
     * "PersistentVariables", "IndexVariables" or null); rebuilt from each successful MATLAB query.
     */
    private Map<String, Map<String, String>> fVariablesMap;
    /**
     * Static, so at most one popup exists across all layer instances, and a poll in any instance
     * may dispose one that another created.
     */
    private static Poppy sIdentifierPopupMenu = null;
    /**
     * Zero means the hide countdown has not started; otherwise it holds the last time the pointer
     * was seen over the popup, or first seen away from it.
     */
    private static long sStartTime;
    
    public MatlabCoderEditorLayer()
    {
        fPane = null;
        fProposedTypesMap = null;
        fVariablesMap = null;
        
        // Register this layer to listen for the Propose Types results
        ProposeTypesWidget.registerListener(this);
    }
    
    /**
     * Called by enable; each call creates and schedules a new timer, and fPane must be set before
     * the first poll runs.
     */
    private void init(final SyntaxTextPane aPane)
    {
        fPane = aPane;
        fPeriodicTimer = new Timer(true);
        // First run after DELAY ms, then every PERIOD ms, on a daemon thread that does not keep
        // the JVM alive.
        fPeriodicTimer.schedule(new TimerTask()
        {
            public void run()
            {
                // The timer thread only hands off; all Swing and editor access happens on the
                // event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        if (fPane != null)
                        {
                            final ExtEditorUI ui = ExtUtilities.getExtEditorUI(fPane);
                            final MWToolTipSupport toolTipSupport = (MWToolTipSupport)ui.getToolTipSupport();
                            if ((toolTipSupport == null) || (fProposedTypesMap == null) || (fVariablesMap == null))
                            {
                                return;
                            }
                            // Sets the editor's tooltip initial delay to zero on every poll while
                            // both maps are loaded.
                            toolTipSupport.setInitialDelay(0);
                            
                            // Passing true still returns a point when the pointer is over a child
                            // component; the result is null when the pointer is outside the pane.
                            final Point pt = fPane.getMousePosition(true);
                            IdentifierInfo info = null;
                            if (pt != null)
                            {
                                info = identifierUnderPoint(pt, fPane);
                            }

                            boolean showed = false;
                            if (info != null)
                            {
                                String identifier = info.getIdentifier();
                                // The first name produced by getFunctionNames is treated as the
                                // top function, and variables are looked up only under it.
                                final String topFunction = fProposedTypesMap.getFunctionNames().iterator().next();
                                // Keeping an already showing popup for the same word stops it from
                                // being rebuilt on every 500 ms poll.
                                if ((sIdentifierPopupMenu != null) && sIdentifierPopupMenu.isShowing())
                                {
                                    if (sIdentifierPopupMenu.getIdentifier().equals(identifier))
                                    {
                                        return;
                                    }
                                    else
                                    {
                                        sIdentifierPopupMenu.dispose();
                                        sIdentifierPopupMenu = null;
                                    }
                                }

                                // A process-wide Swing setting that applies to JFrames created
                                // after this call.
                                JFrame.setDefaultLookAndFeelDecorated(true);
                                GenericEditorPopup contents = null;
                                // Token ids other than the identifier id leave contents null, so
                                // no popup is created for them.
                                switch (info.getTokenId())
                                {
                                    case 40:    // Identifier
                                    {
                                        // Hovering the top function's own name gives a
                                        // "TopFunction" popup with no data map.
                                        if (identifier.equals(topFunction))
                                        {
                                            contents = new GenericEditorPopup("TopFunction", fProposedTypesMap, topFunction, identifier, null);
                                        }
                                        else
                                        {
                                            // Variables are looked up only under the top function.
                                            // An identifier without proposed data or a kind gets no popup.
                                            if (fProposedTypesMap.hasProposedData(topFunction, identifier))
                                            {
                                                final Map<String, String> topVariables = fVariablesMap.get(topFunction);
                                                final String kind = topVariables == null ? null : topVariables.get(identifier);
                                                if (kind != null)
                                                {
                                                    final Map contentsMap = fProposedTypesMap.getProposedData(topFunction, identifier);
                                                    contents = new GenericEditorPopup(kind, fProposedTypesMap, identifier, identifier, contentsMap);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                if (contents != null)
                                {
                                    showed = true;
                                    // Resetting to zero makes the hide countdown start fresh once
                                    // the pointer leaves the new popup.
                                    sStartTime = 0;
                                    // Converts pane-relative coordinates to screen coordinates:
                                    // with the pane at screen (100,200) and the pointer at
                                    // (30,40), the popup opens at (130,240).
                                    sIdentifierPopupMenu = new Poppy(identifier, contents, pt.x + fPane.getLocationOnScreen().x , pt.y + fPane.getLocationOnScreen().y);
                                    sIdentifierPopupMenu.setVisible(true);
                                }
                            }
                            
                            // Hide countdown example: the pointer leaves at t=1000, so the next
                            // poll sets sStartTime=1000, and the first poll after t=5000 disposes
                            // the popup. Returning over the popup resets the timestamp.
                            if (!showed && (sIdentifierPopupMenu != null))
                            {
                                Point mouseMenuPt = sIdentifierPopupMenu.getMousePosition();
                                // getMousePosition is null when the pointer is not over the
                                // dialog; the second check compares the screen pointer location
                                // with the dialog's bounds, which for a top-level window are in
                                // screen coordinates.
                                if (mouseMenuPt != null || sIdentifierPopupMenu.getBounds().contains(MouseInfo.getPointerInfo().getLocation()))
                                {
                                    // we are over the menu
                                    sStartTime = System.currentTimeMillis();
                                }
                                else if (sStartTime > 0)
                                {
                                    long elapsed = System.currentTimeMillis() - sStartTime;
                                    if (elapsed > DELAY)
                                    {
                                        sIdentifierPopupMenu.dispose();
                                        sIdentifierPopupMenu = null;
                                    }
                                }
                                else
                                {
                                    sStartTime = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                });
            }
        }, DELAY, PERIOD);
    }

    /**
     * Only a SyntaxTextPane starts polling; for any other component the layer stays idle.
     */
    @Override
    public void enable(JTextComponent aComponent)
    {
        if (aComponent instanceof SyntaxTextPane)
        { 
            init((SyntaxTextPane)aComponent);
        }
    }

    @Override
    public void disable() { }

    @Override
    public void updateDocuments(Document aOld, Document aNew) { }

    @Override
    public String getLayerName()
    {
        return LAYER_NAME;
    }

    @Override
    public boolean supportsMessageBar()
    {
        return false;
    }

    @Override
    public EditorMessageBarContributor getMessageBarContributor()
    {
        return null;
    }

    @Override
    public void settingsChanged(String aSetting, ExtEditorUI aExtEditorUI) { }

    /**
     * Once unregistered, the layer gets no further updateData calls. Cancelling the timer stops
     * any future polls.
     */
    @Override
    public void cleanup()
    {
        // Remove this layer from the Propose Types listeners list.
        ProposeTypesWidget.unregisterListener(this);
        if (fPeriodicTimer != null)
        {
            fPeriodicTimer.cancel();
            fPeriodicTimer.purge();
            fPeriodicTimer = null;
        }
    }

    @Override
    public List<? extends EditorMessage> getMessagesAtPosition(int aLine, int aColumn)
    {
        return Collections.emptyList();
    }

    /** 
     * Receive the new proposed types data from the Propose Types widget.
     * 
     * @param aData The proposed types data.
     */
    @Override
    public void updateData(ProposedTypesModel aData)
    {
        // The model is stored even before a pane is set, but the variable query needs the pane's
        // file name, so it waits for a later call.
        fProposedTypesMap = aData;
        if (fPane == null)
        {
            return;
        }
        final String fileName = fPane.getFilename();
        // Double single quotes so the name stays inside the MATLAB string literal.
        final String quotedFileName = fileName == null ? null : fileName.replace("'", "''");
        
        // Query the variable attributes for this file.
        String code = "coder.internal.MCodeIdUtils(" + "'" + quotedFileName + "'" + ").computeFunctionInfo";
        // For a file named a'b.m, MATLAB evaluates
        // coder.internal.MCodeIdUtils('a''b.m').computeFunctionInfo, asks for one output, and
        // delivers the result to the listener below.
        MATLAB.feval("eval", new Object[] { code }, 1, new MatlabListener()
        {
            @Override
            public void matlabEvent(MatlabEvent event)
            {
                // A status of 0 means success; a failed or null result leaves the previous
                // fVariablesMap in place.
                boolean succeeded = Matlab.getExecutionStatus(event.getStatus()) == 0;
                if (succeeded)
                {
                    Object result = event.getResult();
                   
                    if (result != null)
                    {
                        fVariablesMap = new LinkedHashMap<String, Map<String, String>>();
                        // Each element is one function: map[0] is its name, and map[1][1][0][1]
                        // holds that function's variable entries. A different shape throws
                        // ClassCastException.
                        Object[] variables = (Object[])result;
                        
                        for (Object var: variables)
                        {
                            Object[] map = (Object[])var;
                            
                            String functionName = (String)map[0];
                            Map<String, String> variableMap = new LinkedHashMap<String, String>();
                            Object[] functions = (Object[])map[1];
                            Object[] variableMapAsArray = (Object[])((Object[])functions[1])[0];
                            Object[] entries = (Object[])variableMapAsArray[1];
                            for (Object entry: entries)
                            {
                                // cell[0] holds the property names and cell[1][0] the matching
                                // values; values[0] is the variable name, and each later value is
                                // a boolean array whose first element flags that property.
                                Object[] cell = (Object[])entry;
                                Object[] props = (Object[])cell[0];
                                Object[] values = (Object[])((Object[])cell[1])[0];
                                String variableName = (String)values[0];
                                String varType = null;
                                // The first true flag decides, because the loop breaks on it. For
                                // props [name, isinp, istemp] and flags false, true, the kind is
                                // TempVariables. An unrecognised true flag also stops the loop,
                                // leaving the kind null.
                                for (int i=1; i<props.length; i++)
                                {
                                    Object value = values[i];
                                    if (((boolean[])value)[0])
                                    {
                                        String property = props[i].toString();                   
                                        if (property.equals("isinp") || property.equals("isout"))
                                        {
                                            varType = "IOVariables";
                                        }
                                        else if (property.equals("istemp"))
                                        {
                                            varType = "TempVariables";
                                        }
                                        else if (property.equals("ispersistent"))
                                        {
                                            varType = "PersistentVariables";
                                        }
                                        else if (property.equals("isindex"))
                                        {
                                            varType = "IndexVariables";
                                        }
                                        break;
                                    }
                                }
                                // The variable is still stored with a null kind, so the poll shows
                                // no popup for it.
                                if (varType == null)
                                {
                                    System.err.println("Unknown variable type: " + variableName);
                                }
                                variableMap.put(variableName, varType);
                            }
                            // If a function name repeats, the later entry replaces the earlier
                            // one.
                            fVariablesMap.put(functionName, variableMap);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void notifyLoading()
    { }

    /**
     * Carries the hovered word's text and the numeric id of its first syntax token.
     */
    private static class IdentifierInfo
    {
        private String fIdentifier;
        private int fTokenId;

        public String getIdentifier()
        {
            return fIdentifier;
        }

        public void setIdentifier(String identifier)
        {
            fIdentifier = identifier;
        }

        public int getTokenId()
        {
            return fTokenId;
        }

        public void setTokenId(int tokenId)
        {
            fTokenId = tokenId;
        }
    }
    
    /**
     * Maps a pane point to a document offset and widens it to word bounds. Returns null when no
     * word lies near the point, when no token covers it, or on BadLocationException.
     */
    private static IdentifierInfo identifierUnderPoint(Point pt, STPBaseInterface pane)
    {
        try
        {
            int pos = pane.getPosFromPoint(pt);
            /*
             * The word start is looked up one position ahead of the point.
             */
            int startPos = pos;
            // Looks one offset ahead, except on the last two offsets; with length 10, pos 9 stays
            // 9, so the offset stays inside the document.
            if (pos < pane.getLength() - 1)
            {
                startPos++;
            }
            int wordStart = pane.getWordStartFromPos(startPos);
            // -1 from the word lookups is clamped to the document start, or to the document end
            // for wordEnd below.
            if (wordStart == -1)
            {
                wordStart = 0;
            }
            int wordEnd = pane.getWordEndFromPos(pos);
            if (wordEnd == -1)
            {
                wordEnd = pane.getLength();
            }
            // When the forward lookup lands on the next word's start, past wordEnd, the start is
            // taken again from wordEnd.
            if (wordStart > wordEnd)
            {
                wordStart = pane.getWordStartFromPos(wordEnd);
            }
            if (wordStart == -1)
            {
                wordStart = 0;
            }
            Point wsPt = pane.getPointFromPos(wordStart);
            Point wePt = pane.getPointFromPos(wordEnd);

            /*
             * Reject empty words and words that lie horizontally away from the point.
             */

            final int hoverVerticalThreshold = 3; /* in pixels */
            // With pt.x=120 and the word's end at x=110, 110 < 117 rejects the word, as happens
            // when the pointer is past the end of a line's text.
            if (wordStart >= wordEnd || wePt.x < pt.x - hoverVerticalThreshold || wsPt.x > pt.x + hoverVerticalThreshold)
            {
                return null;
            }
            
            final ExtSyntaxSupport syntaxSupport = (ExtSyntaxSupport)((BaseDocument)pane.getDocument()).getSyntaxSupport();
            // Only the id of the first token in the chain is recorded below.
            TokenItem toks = syntaxSupport.getTokenChain(wordStart, wordEnd);
            if (toks == null)
            {
                return null;
            }
            IdentifierInfo info = new IdentifierInfo();
            info.setIdentifier(pane.getTextStartEnd(wordStart, wordEnd));
            info.setTokenId(toks.getTokenID().getNumericID());
            return info;
        }
        catch (BadLocationException e)
        {
            Log.logException(e);
            return null;
        }
    }


    /**
     * An undecorated, always-on-top dialog placed at a screen point and sized to its contents'
     * preferred size; it disposes itself when the pointer exits the panel.
     */
    public static class Poppy extends MJDialog implements MouseListener
    {
        private JPanel fPanel;
        private String fIdentifier;

        public Poppy(String identifier, IdentifierPopupInterface popupContents, int x, int y)
        {
            fIdentifier = identifier;
            setLocation(x, y);
            setUndecorated(true);
            setAlwaysOnTop(true);
            setResizable(false);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            fPanel = popupContents.getRootComponent();
            fPanel.setBackground(Color.WHITE);
            fPanel.setBorder(LineBorder.createBlackLineBorder());
            fPanel.addMouseListener(this);
            add(fPanel);
            setSize(fPanel.getPreferredSize());
        }

        public String getIdentifier()
        {
            return fIdentifier;
        }

        @Override
        public void dispose()
        {
            // Removing the listener after disposal means the panel no longer calls back into this
            // closed dialog.
            super.dispose();
            fPanel.removeMouseListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        /**
         * The layer's static reference is not cleared here; a later poll finds the popup not
         * showing and replaces or disposes it.
         */
        @Override
        public void mouseExited(MouseEvent event)
        {
            // This point is panel-relative, while getBounds below is in the parent's coordinates.
            // The contains test keeps the dialog open for exits that stay inside those bounds,
            // such as moving onto a child component.
            Point pt = event.getPoint();

            Rectangle bounds = fPanel.getBounds();
            if (!bounds.contains(pt))
            {
                dispose();
            }
        }
    }
}
