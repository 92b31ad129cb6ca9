/*
 * Backs a listbox uicontrol with a Swing list held in a scroll pane, and keeps String, Value, Max,
 * Min and ListboxTop in step with it. Value is one-based, and Max minus Min picks single or
 * multiple selection. The last Value, Max and Min are stored so that replacing the strings can
 * reapply the selection to the new items. doSetString and doSetValue remove the action listener
 * and add it back afterwards, so the list changes they make do not fire uicontrol events. Clicks,
 * Enter or Space, and keyboard selection changes go through one inner listener, which records a
 * selection type and fires an event.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.utils.UIScrollPane;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListboxPeer extends AbstractUicontrolPeer { /** Listbox component for the figure*/
   /**
    * The list component, created in createComponent. getComponentPeer hands out its scroll pane
    * rather than the list itself.
    */
   UicontrolList fListbox;

   /** Listener to hookup uicontrol actions */
   ListboxUicontrolActionListener fListener;
   /**
    * True while fListener is registered on the list. The add and remove methods check it, so the
    * listener is never registered twice or removed when absent.
    */
   boolean fListenersEnabled = false;
   /**
    * Set by the action listener on each mouse release or key press and read back by
    * doGetSelectionType.
    */
   int fSelectionType;
   /**
    * Last Value set or read, one-based. It is kept with fMax and fMin so doSetString can reapply
    * them after the items change.
    */
   double[] fValue;
   double fMax;
   double fMin;

    /**
     * Constants defining the Java event methods handled by this class.
     * These are used for logging purposes.
     */
    private static final int sFirstMethodIndex =
        AbstractUicontrolPeer.getLastMethodIndex() + 1;

    /**
     * Method indices continue right after the superclass's last index, so the two logging tables
     * never share a number.
     */
    protected static final int sSetControlListboxTop  = sFirstMethodIndex;
    protected static final int sGetControlListboxTop  = sFirstMethodIndex + 1;

    private static final int sLastMethodIndex = sGetControlListboxTop;

    /**
     * Logging messages corresponding to the Java event methods.
     */
    private final static String[] sLogMessages =
    {
        "setControlListboxTop",
        "getControlListboxTop"
    };

    /** Border created once and shared by the scroll panes of all listboxes */
    private static Border border = null;
    
   /** Creates a new instance of Listbox */
   public ListboxPeer() {
       fType = 8;
   }

    /**
     * Define the text to display when showing logged info.
     * Add the messages to that class
     * @see com.mathworks.hg.peer.AbstractUicontrolPeer
     */
    public String getUserMethodDescription( int medthodIndex )
    {
        String description = null;

        if ( medthodIndex >= sFirstMethodIndex &&
             medthodIndex <= sLastMethodIndex )
        {
            // Indices in this class's range map into sLogMessages by offset; for example,
            // sFirstMethodIndex + 1 gives "getControlListboxTop". Any other index is described by
            // the superclass.
            description = sLogMessages[medthodIndex - sFirstMethodIndex];
        }
        else
        {
            description = super.getUserMethodDescription( medthodIndex );
        }
        return description;
    }
    
   /** @see com.mathworks.hg.peer.AbstractUicontrolPeer#createComponent */
   protected void createComponent() {
      assert SwingUtilities.isEventDispatchThread();
      fComponent = fListbox = new UicontrolList();
   }

   /** @see com.mathworks.hg.peer.AbstractUicontrolPeer#doPreSetString */
   protected boolean doPreSetString(String []str) {
       super.doPreSetString(str);
       return true;
   }

   /** @see com.mathworks.hg.peer.AbstractUicontrolPeer#doSetString */
   protected void doSetString(String []str) {

      /* remove current listeners */
      removeUicontrolActionListeners();

      if (null != str) {
          str = deriveUnicodeFromFont(str);
         DefaultListModel listboxModel = null;
         boolean changedModel = false;

         /* large lists get a fresh model instead of clearing the current one */
         if (str.length > 99)
         {
            // Filling a model not yet attached means the list sees one model change at setModel
            // instead of an event per added element. Shorter lists reuse the current model after
            // its selection and items are cleared.
            listboxModel = new DefaultListModel();
            changedModel = true;
         }
         else
         {
            listboxModel = (DefaultListModel)fListbox.getModel();
            fListbox.clearSelection();
            listboxModel.removeAllElements();
         }

         for (int i = 0; i < str.length; i++) {
            // Null or empty entries are stored as a single space, so every row holds a non-empty
            // string.
            if ( null == str[i] || str[i].length() == 0) {
               str[i] = " ";
            }
            listboxModel.addElement(str[i]);
         }

         if (changedModel)
         {
            fListbox.setModel(listboxModel);
         }

         // Reapplies the stored selection to the new items; a stored index beyond the new length
         // leaves that row unselected.
         doSetValue(fValue, fMax, fMin);
      }

      /* add uicontrol listeners */
      if (null != fListener) {
         addUicontrolActionListeners();
      }
   }

   protected void doSetFont(Font font) {
      super.doSetFont(font);
      FontMetrics fm = fListbox.getFontMetrics(font);
      // Rows get a fixed height from the font instead of being measured one by one. For an ascent
      // of 12 and a descent of 3 the height is 14. doSetListboxTop and doGetListboxTop use this
      // height to convert between rows and scroll offsets.
      fListbox.setFixedCellHeight(fm.getAscent() + fm.getDescent()-1);
   }


    /**
     * @see com.mathworks.hg.peer.AbstractUicontrolPeer#doSetPosition 
     */
    protected void doSetPosition(double x, double y, double width, double height) {
        // The width is passed as updateScrollPolicy's first argument and the height as its second,
        // so width decides the vertical bar and height decides the horizontal one. The policy is
        // set before the superclass applies the position.
        fListbox.updateScrollPolicy((int)width,(int)height);
        super.doSetPosition(x,y,width,height);
    }

 
   /** @see com.mathworks.hg.peer.AbstractUicontrolPeer#doPreSetValue */
   protected boolean doPreSetValue(double[] value, double max, double min) {
      addLogMessage(11);

      return true;
   }

   /** @see com.mathworks.hg.peer.AbstractUicontrolPeer#doSetValue */
   protected void doSetValue(double[] value, double max, double min) {
      /* remove current listeners */
      removeUicontrolActionListeners();

      // Stored before any range check, so even out-of-range values are kept and reapplied by later
      // string changes.
      fValue = value;
      fMax = max;
      fMin = min;

      int[] index = null;
      boolean update = false;

      /* init */
      if (value != null && value.length > 0) {
         int first = 1;
         int last  = fListbox.getModel().getSize();
         // Max minus Min above 1 allows multiple selection, otherwise single: Max 2 and Min 0 give
         // multiple, while Max 1 and Min 0 give single. The same test is applied when Value is
         // empty.
         if (max - min > 1) {
            fListbox.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            index = new int[value.length];
            for (int i = 0; i < value.length; i++) {
               // Values are truncated to int and checked against 1 through the item count; values
               // in range become zero-based indices. For Value {2, 5} with three items, index is
               // {1, -1}, so only the second item is selected.
               if (((int) value[i] >= first) && ((int)value[i] <= last)) {
                  index[i] = (int) value[i]-1;
                  update = true;
               } else index[i] = -1;
            }
         } else {
            fListbox.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            index = new int[1];
            // In single mode only the first value counts. If it is out of range, update stays
            // false and the current selection is left as it is.
            if (((int)value[0] >= first) && ((int)value[0] <= last)) {
               index[0] = (int)value[0]-1;
               update = true;
            }
         }
      } else {
         if (max - min > 1) {
            fListbox.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         } else {
            fListbox.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
         }
         index = new int[1];
         // An empty or null Value yields the index -1, so clearing and then setting leaves nothing
         // selected.
         index[0] = -1;
         update = true;
      }

      if (update) {
         fListbox.clearSelection();
         fListbox.setSelectedIndices(index);
      }

      // Scrolls so the last selected row is in view.
      fListbox.ensureIndexIsVisible(fListbox.getMaxSelectionIndex());
      /* add listeners again */
      if (null != fListener) {
         addUicontrolActionListeners();
      }
   }

   // -----------------------------------------------------------------------

   /** @see com.mathworks.hg.peer.AbstractUicontrolPeer#doGetValue */
   protected double[] doGetValue() {
      // Converts the list's zero-based selected indices to one-based values and caches them in
      // fValue, so a following doSetString reapplies what the user picked.
      int[] sel = fListbox.getSelectedIndices();
      double[] result = new double[sel.length];
      for (int i = 0; i < sel.length; i++) {
         result[i] = sel[i]+1;
      }

      fValue = result;
      return result;
   }

   // -----------------------------------------------------------------------
   //
   // Vertical top
   //
   // -----------------------------------------------------------------------

   /**
    * Set the vertical top.
    * @param aListboxTop The one-based index of the row to show at the top.
    */
   public final void setControlListboxTop(final int aListboxTop )
   {
       // Logs the call, then defers the scroll through HGUtils.invokeLater when doPreSetListboxTop
       // allows it, which it always does here.
       if (doPreSetListboxTop(aListboxTop)) {
           HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlListboxTop) {
               public void run() {
                   doSetListboxTop(aListboxTop);
               }
           });
       }
   }

   /** Logs the call and allows the vertical top to be set */
   protected boolean doPreSetListboxTop(int listboxTop) {
      addLogMessage(sSetControlListboxTop);
      return true;

   }


   /** Scrolls the list so that the given one-based row is at the top */
   protected void doSetListboxTop(int listboxTop) {
      // Skips the scroll when the top row already matches. getControlListboxTop also logs its own
      // call.
      if (fListbox != null && getControlListboxTop() != listboxTop){ //matlab gives one-based index
         DefaultListCellRenderer listRenderer = (DefaultListCellRenderer)fListbox.getCellRenderer();
         if (null != listRenderer){
			 // A fixed height of zero falls back to the renderer's preferred height.
			 // doGetListboxTop uses the same rule, so both directions agree.
			 int cellHeight = fListbox.getFixedCellHeight();
		    if(cellHeight == 0){
				cellHeight = listRenderer.getPreferredSize().height;
			}
		    MJScrollPane scrollPane = (MJScrollPane)getComponentPeer();
			// The scroll offset is (top - 1) times the row height; with a row height of 14, a top
			// of 5 scrolls to 56.
			scrollPane.getVerticalScrollBar().setValue( (listboxTop-1)*cellHeight);//scrollBar starts from 0

          }
      }
   }


   /**
    * Get the vertical top.
    * @return The one-based index of the top visible row.
    */
   public final int getControlListboxTop()
   {
       addLogMessage( sGetControlListboxTop );
       return doGetListboxTop();
    }


   protected int doGetListboxTop(){
      int topRow = 0;
      if (null != fListbox){
         DefaultListCellRenderer listRenderer = (DefaultListCellRenderer)fListbox.getCellRenderer();
         if (null != listRenderer){
            int cellHeight = fListbox.getFixedCellHeight();
            if(cellHeight == 0){
                cellHeight = listRenderer.getPreferredSize().height;
            }
            MJScrollPane scrollPane = (MJScrollPane)getComponentPeer();
            // Integer division turns the offset back into a zero-based row, and the final +1 makes
            // it one-based. An offset of 56 with height 14 gives row 4, returned as 5. An offset
            // of 60 also returns 5, because a partly hidden row counts as the top.
            topRow = scrollPane.getVerticalScrollBar().getValue()/cellHeight;
          }
       }
       return topRow+1;//returns 1-based index
    }
   protected int doGetSelectionType(){
       return fSelectionType;
   }

    /**
     * @see com.mathworks.hg.peer.AbstractUicontrolPeer#addLogMessage
     */
    public void addLogMessage( int medthodIndex )
    {
        // Logs only when the parent figure exists, is in debug mode, and the index is at most
        // getUserLastMethodID(). Indices below this class's first go to the superclass; the rest
        // are logged here with this class's name and message.
        if ( null != fParentFigure && fParentFigure.isDebug() &&
             medthodIndex <= getUserLastMethodID() )
        {
            if ( medthodIndex < sFirstMethodIndex )
            {
                super.addLogMessage( medthodIndex );
            }
            else
            {
                DebugUtilities.logMessage( 32,
                                           new StringBuffer().append( this.getClass().getName() )
                                           .append( "." )
                                           .append( getUserMethodDescription( medthodIndex ) )
                                           .toString(),
                                           this );
            }
        }
    }

    public JComponent getComponentPeer() {
       // Returns the scroll pane, so position and layout apply to the pane around the list.
       // Returns null before the component is created.
       if (null == fListbox)
         return null;
      else
         return fListbox.getContainer();
    }


   protected void addUicontrolActionListeners() {
      /* already present */
      if (fListenersEnabled) {
         return;
      }

      if (fListener == null) {
         // The listener is created once and reused on every later add, so its fFireValueChanged
         // state carries across removals.
         fListener = new ListboxUicontrolActionListener();
      }

      fListbox.addMouseListener(fListener);
      fListbox.addListSelectionListener(fListener);
      fListbox.addKeyListener(fListener);
      fListenersEnabled = true;
   }

   protected void removeUicontrolActionListeners() {
      /* not present */
      if (fListener == null  ||  !fListenersEnabled) {
         return;
      }

      fListbox.removeKeyListener(fListener);
      fListbox.removeListSelectionListener(fListener);
      fListbox.removeMouseListener(fListener);
      /* just in case */
      fListenersEnabled = false;
   }

   /*
    * --------------------------------------------------------------
    * Inner classes
    * --------------------------------------------------------------
    */

   /**
    * Listbox component
    */
   private class UicontrolList extends MJList {

      /**
       * The scroll pane wrapping this list, which is what getComponentPeer returns.
       */
      MJScrollPane   fScrollPane = null;
	/** <code>fScrollMouseListener <\code> MouseAdapter on the scroll pane */
	MouseAdapter fScrollMouseListener = null;

      public UicontrolList() {
         super(new DefaultListModel());
         assert SwingUtilities.isEventDispatchThread();
         this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         this.setBackground(Color.lightGray);
         fScrollPane = new UIScrollPane(this);

         /* Set border */
         if ( border == null ){
            // The border comes from a new MJTextField and is kept in the static field, so every
            // listbox after the first reuses the same instance.
            border = new MJTextField().getBorder();
         }
         assert (border !=null);
         fScrollPane.setBorder(border);

		 // Forwards mouse presses on the scroll pane to the peer while the list is disabled
		 fScrollMouseListener = new MouseAdapter(){
			 public void mousePressed( MouseEvent e ) {
				 doProcessEvent( e );
			 }

			 public void mouseReleased( MouseEvent e ) {
				 doProcessEvent( e );
			 }
		 };

         /*
          * On HPUX the uicontrol is not refreshed after scrolling.
          * Hook an adjustment listener to the scroller.
          * This listener will make a call
          * to the component in order to get it redrawn.
          */
         if (PlatformInfo.isHpVM()) {
             ((UIScrollPane)fScrollPane).addAdjustmentListener(new AdjustmentListener(){
                     public void adjustmentValueChanged(AdjustmentEvent ae){
                         refreshUicontrol();
                     }
                 });
         }
          
         // Starts with both scroll bars hidden until doSetPosition supplies a real size.
         updateScrollPolicy(0,0);
         setDragSelectionEnabled(true);
      }
 
      private void updateScrollPolicy(final int aVertPref, final int aHorizPref)
      {
          // A second argument of 35 or more shows the horizontal bar as needed, and a first
          // argument of 25 or more keeps the vertical bar always shown; smaller values hide each
          // bar. For a width of 100 and a height of 20 from doSetPosition, the vertical bar is
          // always shown and the horizontal one never.
          if ( aHorizPref >= 35)
              fScrollPane.setHorizontalScrollBarPolicy(
                  MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          else
              fScrollPane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

          if (aVertPref >= 25 )
              fScrollPane.setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
          else
              fScrollPane.setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_NEVER);
      }

      public MJScrollPane getContainer() {
         return fScrollPane;
      }

   /** Enables or disables the list. While disabled, mouse events on the
     *  scroll pane are forwarded to the peer.
    */

	  public void setEnabled(boolean aState) {
		   super.setEnabled(aState);
		   if(aState)
		   {
				fScrollPane.removeMouseListener(fScrollMouseListener);
		    	fScrollPane.setEnabled(true);
		   }
		   else
		   {
				fScrollPane.setEnabled(false);
				// Removing before adding means repeated disabling never registers the listener
				// twice. Enabling removes it, so presses reach the scroll pane normally again.
				fScrollPane.removeMouseListener(fScrollMouseListener);
				fScrollPane.addMouseListener(fScrollMouseListener);
		   }

	  }



      public boolean isFocusable(){
         // Focusable only when fEnable is 1; any other value keeps keyboard focus off the list.
         if (fEnable == 1){
              return true;
            }else {
                return false;
            }

       }
        public void processEvent(AWTEvent e){
         // When fEnable is not 1, every event bypasses the list's own handling and goes to
         // doProcessEvent instead, so clicks do not change the selection.
         if (fEnable ==1 ){
               super.processEvent(e);
            }else {

            doProcessEvent(e);
            }
       }
   }


   /**
    * Listener to process uicontrol actions
    */
   private class ListboxUicontrolActionListener extends MouseAdapter
         implements ListSelectionListener, KeyListener {
      // Suppresses selection notifications while a mouse button is down
      boolean  fFireValueChanged = true;

      //  MouseListener
      public void mousePressed(MouseEvent e) {
         // Suppresses valueChanged while the button is down, so a click or drag fires one action
         // on release rather than one per selection change.
         fFireValueChanged = false;
         /* a single selection component */
         if (e.isControlDown() &&
               (fListbox.getSelectedIndex() == -1) && (fListbox.getSelectionMode() == javax.swing.ListSelectionModel.SINGLE_SELECTION)) {
            // A control-click that finds a single-selection list with nothing selected at this
            // point gets the stored Value reapplied, so the item is not left deselected.
            doSetValue(fValue, fMax, fMin);
         }
      }

      public void mouseReleased(MouseEvent e) {
         if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            // An even, nonzero click count gives selection type 2 (counts 2 and 4, but not 3).
            // Otherwise Alt gives 4, Shift gives 3, and a plain click gives 1. Only button 1 fires
            // an event.
            if (((e.getClickCount()%2) == 0) && (e.getClickCount() != 0)) {
               fSelectionType = 2;
            } else if (e.isAltDown()) {
               fSelectionType = 4;
            } else if (e.isShiftDown()) {
               fSelectionType = 3;
            } else {
               fSelectionType = 1;
            }

            UicontrolEvent event = new UicontrolEvent(ListboxPeer.this, e.getSource());
            fireUicontrolAction(event);
            refreshUicontrol();
         }

        // Reset after any button, so later keyboard selection changes fire again.
        fFireValueChanged = true;
      }

      // KeyListener
       public void keyPressed(KeyEvent e) {
          // Enter or Space sets type 2 and fires an action. Other keys only set type 1 and leave
          // their selection changes to valueChanged.
          if (e.getKeyCode()==KeyEvent.VK_ENTER ||
           e.getKeyCode()==KeyEvent.VK_SPACE){
            fSelectionType = 2;
            UicontrolEvent event = new UicontrolEvent(ListboxPeer.this, e.getSource());
            fireUicontrolAction(event);
            refreshUicontrol();}else{
        fSelectionType = 1;
        }
        }


        public void keyReleased(KeyEvent e) {}

        public void keyTyped(KeyEvent e) {}

      public void valueChanged(ListSelectionEvent e) {
         // Intermediate adjustments are skipped, so one change fires once.
         if (e.getValueIsAdjusting()) {
            return;
         }
    
         // False only between a mouse press and its release, when mouseReleased fires the action
         // instead.
         if ( fFireValueChanged ) {      
            //calls viewport's scrollRectToVisible to update the scroll state
            fListbox.ensureIndexIsVisible( fListbox.getMaxSelectionIndex() );

             UicontrolEvent event = new UicontrolEvent(ListboxPeer.this, e.getSource());
             fireUicontrolAction(event);
             refreshUicontrol();
         }
      }
   }

 
}
