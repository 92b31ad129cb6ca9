/*
 * A singleton AWT key dispatcher that recognizes multi-stroke key sequences. A press carrying
 * Ctrl, Meta, Alt or AltGraph collects candidate bindings whose first stroke matches, taken from
 * the MInputMaps of the focused component and its ancestors and from accelerator sequences of menu
 * items in the window's menu bar. Each later press narrows the candidates until one sequence
 * completes and its action fires, or none remain and it beeps. Digits typed at a
 * NUMBER_WILDCARD_STROKE position build a repeat count that is passed as the ActionEvent id.
 * Listeners hear each added stroke and each sequence end, and focus loss or the termination key
 * also ends a sequence.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

public class KeySequenceDispatcher implements KeyEventDispatcher {

  /**
   * A binding places this stroke where digits may be typed; the wildcard check compares it with
   * ==, not equals.
   */
  public static final KeyStroke NUMBER_WILDCARD_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_NUMBER_SIGN,
          KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
  private static KeySequenceDispatcher sInstance;

  /**
   * Once a press is swallowed, its KEY_TYPED and KEY_RELEASED events are swallowed too, up to the
   * next press.
   */
  private boolean fConsumeTilNextPress;
  private boolean fSequenceInProgress;
  /**
   * Number of strokes matched so far, which is also the index of the next expected stroke in each
   * candidate's fStrokes.
   */
  private int fSequenceCount;

  /**
   * Menu bindings for fComponent's window, cached until the focused component changes or loses
   * focus.
   */
  private List fWindowLevelBindings;
  /**
   * Candidates whose strokes still match everything typed in the current sequence.
   */
  private List fLiveBindings;

  private Component fComponent;
  private List fSequenceListeners;

  private FocusListener fFocusLossListener = new FocusLossListener();
  /**
   * Digits typed as a repeat count; at most ten are kept, so the value can exceed an int (see
   * getRepeats).
   */
  private StringBuffer fRepeatBuffer = new StringBuffer(10);

  private int fTerminationKeyCode = KeyEvent.VK_ESCAPE;


  private static final int FIRST_STROKE_MASK = KeyEvent.CTRL_MASK
      | KeyEvent.META_MASK
      | KeyEvent.ALT_MASK
      | KeyEvent.ALT_GRAPH_MASK;

  private KeySequenceDispatcher() {
  }

  /**
   * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
   */
  public static synchronized KeySequenceDispatcher getInstance() {
    if( sInstance == null ) {
      sInstance = new KeySequenceDispatcher();
    }
    return sInstance;
  }

  /**
   * Duplicate listeners are ignored, and the list is created on first add.
   */
  public synchronized void addSequenceListener(StrokeSequenceListener listener) {
    if( fSequenceListeners == null ) {
      fSequenceListeners = new ArrayList(2);
    }
    else if( fSequenceListeners.contains(listener) ) {
      return;
    }
    fSequenceListeners.add(listener);
  }

  public synchronized void removeSequenceListener(StrokeSequenceListener listener) {
    if( fSequenceListeners != null ) {
      fSequenceListeners.remove(listener);
    }
  }

  public void setTerminationKeyCode(int aKeyCode) {
    fTerminationKeyCode = aKeyCode;
  }

  public int getTerminationKeyCode() {
    return fTerminationKeyCode;
  }

  /**
   * Returning true consumes the event so no further dispatching happens; false lets normal
   * processing continue.
   */
  public boolean dispatchKeyEvent(KeyEvent e) {
    if( fConsumeTilNextPress ) {
      if( e.getID() != KeyEvent.KEY_PRESSED ) {
        return true;
      }
      else {
        fConsumeTilNextPress = false;
      }
    }

    // Only presses drive matching; other events pass through unless swallowed above.
    if( e.getID() != KeyEvent.KEY_PRESSED ) {
      return false;
    }

    if( !fSequenceInProgress ) {
      Component comp = e.getComponent();
      // A new focus owner invalidates the cached window bindings and gets the focus listener that
      // clears state when focus leaves.
      if( comp != fComponent ) {
        fWindowLevelBindings = null;

        fComponent = comp;
        fComponent.addFocusListener(fFocusLossListener);
      }
      //Only start a sequence if first keystroke uses one of the sequence's mask keys.
      int currentStrokeModifiers = e.getModifiers();
      if( (currentStrokeModifiers & FIRST_STROKE_MASK) == 0 ) {
        return false;
      }
      // Menus are scanned only after the modifier check, so plain typing never triggers a scan.
      if( fWindowLevelBindings == null ) {
        fWindowLevelBindings = new ArrayList();
        getWindowBindings(SwingUtilities.windowForComponent(comp), fWindowLevelBindings);
      }

      int code = e.getKeyCode();
      // Pressing a modifier key alone already carries its mask but cannot start a sequence.
      if( MJUtilities.isModifierOnly(code) ) {
        return false;
      }

      KeyStroke skey = KeyStroke.getKeyStroke(code, currentStrokeModifiers);
      if( fLiveBindings == null ) {
        fLiveBindings = new LinkedList();
      }

      if( comp instanceof JComponent ) {
        JComponent jcomp = (JComponent) comp;
        // The WHEN_FOCUSED map is read only for the focused component, while the loop below reads
        // ancestor maps from that component up through its JComponent parents.
        InputMap map = jcomp.getInputMap(JComponent.WHEN_FOCUSED);
        if( map instanceof MInputMap )
        {
          getBindingsFromInputMap((MInputMap) map, jcomp, skey, fLiveBindings);
        }

        JComponent current = jcomp;
        while( current != null ) {
          map = current.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
          if( map instanceof MInputMap )
          {
            getBindingsFromInputMap((MInputMap) map, current, skey, fLiveBindings);
          }
          Component next = current.getParent();
          current = (next instanceof JComponent) ? (JComponent) next : null;
        }
      }

      int len = fWindowLevelBindings.size();
      for( int idx = 0; idx < len; idx++ ) {
        BindingData data = (BindingData) fWindowLevelBindings.get(idx);
        if( skey.equals(data.fStrokes[0]) ) {
          // Cached window BindingData objects are reused across sequences, so a repeat flag left
          // from an earlier sequence is cleared here.
          data.fRepeatInProgress = false;
          fLiveBindings.add(data);
        }
      }
      if( fLiveBindings.size() > 0 ) {
        fSequenceInProgress = true;
        fConsumeTilNextPress = true;
        fSequenceCount = 1;
        if( fSequenceListeners != null ) {
          synchronized( this ) {
            len = fSequenceListeners.size();
            for( int idx = 0; idx < len; idx++ ) {
              StrokeSequenceListener lis = (StrokeSequenceListener) fSequenceListeners.get(idx);
              lis.strokeAddedToSequence(skey, fSequenceCount);
            }
          }
        }
        return true;
      }
      return false;
    }
    else {
      // Every press during a sequence is consumed, together with its typed and released events.
      fConsumeTilNextPress = true;

      int code = e.getKeyCode();
      if( code == fTerminationKeyCode ) {
        endStrokeSequence();
        return true;
      }
      // Modifier-only presses are swallowed without advancing the sequence.
      if( MJUtilities.isModifierOnly(code) ) {
        return true;
      }

      boolean nums = code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9;
      if( nums ) {
        // A sequence that would take an eleventh digit is abandoned.
        if( fRepeatBuffer.length() == fRepeatBuffer.capacity() ) {
          endStrokeSequence();
          return true;
        }
        fRepeatBuffer.append(KeyEvent.getKeyText(code));
      }

      KeyStroke skey = KeyStroke.getKeyStroke(code, e.getModifiers());
      ListIterator iter = fLiveBindings.listIterator();
      while( iter.hasNext() ) {
        BindingData data = (BindingData) iter.next();
        if( data.fRepeatInProgress ) {
          if( nums ) {
            continue;
          }
          // Position after the wildcard. Example with [Ctrl+X, #, G]: Ctrl+X gives count 1; typing
          // 1 sets the repeat flag and count 2; typing 2 skips the binding and gives count 3; at
          // G, idx = 3 - 2 + 1 = 2, which matches G, so the action fires with 12 repeats.
          int idx = fSequenceCount - fRepeatBuffer.length() + 1;
          if( !data.fStrokes[idx].equals(skey) ) {
            iter.remove();
          }
          else {
            // The count is read before endStrokeSequence empties the buffer.
            int repeats = getRepeats();
            endStrokeSequence();
            fireAction(e.getSource(), data, repeats);
            return true;
          }
        }
        else if( !data.fStrokes[fSequenceCount].equals(skey) ) {
          // The first digit at a wildcard position keeps the binding alive instead of removing it.
          if( data.fStrokes[fSequenceCount] == NUMBER_WILDCARD_STROKE && nums ) {
            data.fRepeatInProgress = true;
          }
          else {
            iter.remove();
          }
        }
        else if( data.fStrokes.length == (fSequenceCount + 1) ) {
          int repeats = getRepeats();
          endStrokeSequence();
          fireAction(e.getSource(), data, repeats);
          return true;
        }
      }

      if( fSequenceInProgress ) {
        // Surviving candidates advance to the next stroke, and listeners learn the new count.
        if( fLiveBindings.size() > 0 ) {
          fSequenceCount++;
          if( fSequenceListeners != null ) {
            synchronized( this ) {
              int len = fSequenceListeners.size();
              for( int idx = 0; idx < len; idx++ ) {
                StrokeSequenceListener lis = (StrokeSequenceListener) fSequenceListeners.get(idx);
                lis.strokeAddedToSequence(skey, fSequenceCount);
              }
            }
          }
        }
        else {
          // No binding matched the typed prefix, so the sequence is dropped with an audible
          // signal.
          endStrokeSequence();
          MJUtilities.beep();
        }
      }
    }
    return true;
  }

  /**
   * Only JFrame and JDialog menu bars are searched, and a window without one contributes nothing.
   */
  private void getWindowBindings(Window win, List aList) {
    JMenuBar menu = null;
    if( win instanceof JFrame ) {
      menu = ((JFrame) win).getJMenuBar();
    }
    else if( win instanceof JDialog ) {
      menu = ((JDialog) win).getJMenuBar();
    }

    if( menu != null ) {
      getBindingsFromMenu(menu, aList);
    }
  }

  /**
   * Leaf MJ menu items with an MJAbstractAction that has an accelerator sequence each add one
   * binding, and every other element is searched recursively.
   */
  private void getBindingsFromMenu(MenuElement elem, List aList) {
    if( elem instanceof MJMenuItem || elem instanceof MJRadioButtonMenuItem ||
        elem instanceof MJCheckBoxMenuItem ) {
      Action action = ((JMenuItem) elem).getAction();
      if( action instanceof MJAbstractAction ) {
        KeyStroke[] stroke = ((MJAbstractAction) action).getAcceleratorSequence();
        if( stroke != null ) {
          aList.add(new BindingData(stroke, action));
        }
      }
    }
    else {
      MenuElement[] elems = elem.getSubElements();
      if( elems != null ) {
        int len = elems.length;
        for( int idx = 0; idx < len; idx++ ) {
          getBindingsFromMenu(elems[idx], aList);
        }
      }
    }
  }

  private void getBindingsFromInputMap(MInputMap aMap, JComponent aComp, KeyStroke aKey,
                                       List aList) {
    // Stores the map's key for the sequence; fireAction resolves it in the owner's ActionMap only
    // when the sequence completes.
    List lst = aMap.getSequencesStartingWith(aKey);
    if( lst.size() > 0 ) {
      int len = lst.size();
      for( int idx = 0; idx < len; idx++ ) {
        KeyStroke[] seq = (KeyStroke[]) lst.get(idx);
        Object aname = aMap.get(seq);
        if( aname != null ) {
          aList.add(new BindingData(seq, aname, aComp));
        }
      }
    }
  }

  /**
   * Leaves fConsumeTilNextPress set, so the remaining events of the press that ended the sequence
   * are still swallowed.
   */
  private void endStrokeSequence() {
    fSequenceInProgress = false;
    fSequenceCount = 0;
    fLiveBindings.clear();
    if( fRepeatBuffer.length() > 0 ) {
      fRepeatBuffer.delete(0, fRepeatBuffer.length());
    }
    if( fSequenceListeners != null ) {
      synchronized( this ) {
        int len = fSequenceListeners.size();
        for( int idx = 0; idx < len; idx++ ) {
          StrokeSequenceListener lis = (StrokeSequenceListener) fSequenceListeners.get(idx);
          lis.strokeSequenceEnded();
        }
      }
    }
  }

  /**
   * Returns 0 when no digits were typed; for example, "9999999999" parses as a long and is capped
   * at 2147483647.
   */
  private int getRepeats() {
    int rval = 0;
    if( fRepeatBuffer.length() > 0 ) {
      rval = (int) Math.min(Long.parseLong(fRepeatBuffer.toString()), Integer.MAX_VALUE);
    }
    return rval;
  }

  /**
   * Menu bindings carry their Action directly, while input-map bindings look it up in the owner's
   * ActionMap and use a String key as the command. A missing or disabled action fires nothing,
   * although the key press was already consumed.
   */
  private void fireAction(Object aSource, BindingData aData, int aRepeats) {
    Action action = aData.fAction;
    String actionID = null;
    if( action == null ) {
      ActionMap amap = aData.fOwner.getActionMap();
      if( amap != null ) {
        action = amap.get(aData.fActionKey);
      }
      if( aData.fActionKey instanceof String ) {
        actionID = (String) aData.fActionKey;
      }
    }
    if( action != null && action.isEnabled() ) {
      action.actionPerformed(new ActionEvent(aSource, aRepeats, actionID));
    }
  }

  /**
   * Ends any open sequence, detaches from the component and clears the window cache so the next
   * press rescans.
   */
  class FocusLossListener extends FocusAdapter {
    public void focusLost(FocusEvent e) {
      if( fSequenceInProgress ) {
        endStrokeSequence();
      }

      if( fComponent != null ) {
        fComponent.removeFocusListener(this);
      }

      fWindowLevelBindings = null;
      fComponent = null;
    }
  }

  /**
   * A candidate binding that holds either an Action from a menu item, or an action key and its
   * owning component from an input map.
   */
  class BindingData {
    KeyStroke[] fStrokes;
    Action fAction;
    Object fActionKey;
    JComponent fOwner;
    /**
     * Set once a wildcard position has taken a digit; further digits skip this binding and the
     * next other key is compared with the stroke after the wildcard.
     */
    boolean fRepeatInProgress;

    BindingData(KeyStroke[] aStrokes, Action aAction) {
      fStrokes = aStrokes;
      fAction = aAction;
    }

    BindingData(KeyStroke[] aStrokes, Object aActionName, JComponent aOwner) {
      fStrokes = aStrokes;
      fActionKey = aActionName;
      fOwner = aOwner;
    }
  }
}
