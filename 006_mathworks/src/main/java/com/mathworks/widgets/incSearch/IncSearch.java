/*
 * Drives incremental find from key, focus and mouse events: typed characters build a search
 * string, and each change restarts a 200 ms one-shot timer whose firing runs the search through
 * IncSearchInterface. keyPressed classifies each key in analyzeKey, which edits the string, jumps
 * straight to a match with find, or ends the search; edits reach changeFindWhat only through
 * SwingUtilities.invokeLater. The search text, the recall string and the ended flag are static, so
 * every instance shares them. After each step observers receive a status string built from the
 * direction prompt, the text and a failing prefix when the last search missed.
 */
package com.mathworks.widgets.incSearch;

import com.mathworks.mwswing.datatransfer.MJClipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.netbeans.editor.WeakTimerListener;

/**
 * Registered as key, focus, mouse and action listener; mouse presses and focus loss end the search
 * with the caret moved to the match.
 */
public class IncSearch extends MouseAdapter
   implements KeyListener, ActionListener, FocusListener {

   protected final static int MENU_SHORTCUT_KEY_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
   private boolean fSearchForward = true;

   public class ResultObservable extends Observable {
      /**
       * Sets the "has changed" flag and notifies all the observers.
       */

      void notifyRegisteredObservers(Object arg) {
         // Observable's changed flag is protected and notifyObservers delivers nothing unless it
         // is set, so it is raised here before notifying.
         setChanged();
         notifyObservers(arg);
         clearChanged();
      }
   }

   private ResultObservable fObservable = new ResultObservable();

   /**
    * Most recent search that found text; Ctrl+G falls back to its string when the latest search
    * misses.
    */
   private IncSearchData fLastGoodSearch = null;
   /**
    * Result of the latest search, or null after an edit until the timer runs; a miss here adds the
    * failing prefix in doNotifyObservers.
    */
   private IncSearchData fLastSearch = null;

   private static String sFIncSearchString;
   private static String sRIncSearchString;
   private static String sFailingSearchString;

   private IncSearchInterface fIncSearchIf;
   private static String sSearchString = "";
   /**
    * Last non-empty string at searchDone, recalled by Ctrl+S or Ctrl+R when the search string is
    * empty.
    */
   private static String sLastSearchString = "";
   /**
    * True while the search string is a recalled one, so a single backspace clears it whole rather
    * than one character.
    */
   private static boolean sDeleteSearchString = false;

   protected Timer fIncSearchTimer;
   /**
    * True once a search ends; while set, the timer callback skips searching and doNotifyObservers
    * sends an empty status.
    */
   private static volatile boolean sSearchEnded = true;

   static {
      ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
      sFIncSearchString = bundle.getString("inc-search-forward");
      sRIncSearchString = bundle.getString("inc-search-backward");
      sFailingSearchString = bundle.getString("inc-search-failing");
   }

   public IncSearch(IncSearchInterface incSearchIf, boolean searchForward) {
      fIncSearchIf = incSearchIf;
      fSearchForward = searchForward;
      // One-shot 200 ms timer; changeFindWhat restarts it on each edit, so the search runs only
      // after 200 ms without a new change.
      fIncSearchTimer = new Timer(200, new WeakTimerListener(this));
      fIncSearchTimer.setRepeats(false);
   }

   public void actionPerformed(ActionEvent evt) {
      // Timer firings run the search; any other action source instead schedules an edit cycle like
      // a typed key.
      if(evt.getSource() == fIncSearchTimer) {
         // A timer still pending when Escape or Enter ended the search fires here and does
         // nothing.
         if (!sSearchEnded) {
            fLastSearch = fIncSearchIf.incSearch(sSearchString, fSearchForward);
            // A miss beeps and leaves fLastGoodSearch on the earlier hit.
            if (fLastSearch.getFoundText())
               fLastGoodSearch = fLastSearch;
            else
               Toolkit.getDefaultToolkit().beep();
            doNotifyObservers(sSearchString);
         }
      }
      else
         startIncSearchRunnable();
   }

   void changeFindWhat() {
      fIncSearchTimer.restart();
      // Clearing the result drops the failing prefix from the status shown while the timer waits.
      fLastSearch = null;
      sSearchEnded = false;
      // Any edit turns a recalled string into an ordinary one, so backspace again removes single
      // characters.
      sDeleteSearchString = false;
      doNotifyObservers(sSearchString);
   }

   private void startIncSearchRunnable() {
      final Runnable runnable = (new Runnable() {
            public void run() {
               changeFindWhat();
            }
         });
      // Deferred to the event queue, so it runs after the key handler returns and the string edit
      // is in place.
      SwingUtilities.invokeLater(runnable);
   }

   public void keyTyped(KeyEvent e) {
   }

   public void keyPressed(KeyEvent ke) {
      // Only string edits from analyzeKey start a timed search; direct finds and endings return
      // false.
      if (analyzeKey(ke))
         startIncSearchRunnable();
   }

   public void keyReleased(KeyEvent ke) {
   }

   /**
    * Returns true when the search string changed and a timed search should follow. Modifiers must
    * match exactly, so combinations such as Ctrl+Shift fall through every branch and are neither
    * handled nor consumed.
    */
   private boolean analyzeKey(KeyEvent ke) {
      int modifiers = ke.getModifiers();
      int key_code = ke.getKeyCode();
      boolean incSearchNeedStart = false;

      if (key_code == KeyEvent.VK_CONTROL || key_code == KeyEvent.VK_META ||
          key_code == KeyEvent.VK_ALT || key_code == KeyEvent.VK_SHIFT) {
         ke.consume(); // Ignore just shift, control, metakey and alt
         return incSearchNeedStart;
      }
      if (modifiers == 0 || modifiers == KeyEvent.SHIFT_MASK || modifiers == KeyEvent.ALT_GRAPH_MASK) {
         switch (key_code) {
            case KeyEvent.VK_BACK_SPACE : {
               ke.consume();
               // Example: "ab" becomes "a" and searches again; "a", an empty string, or any
               // recalled string clears the search and resets the status to the bare prompt.
               if (!sDeleteSearchString && sSearchString.length() > 1) {
                  sSearchString = sSearchString.substring(0, sSearchString.length() - 1);
                  incSearchNeedStart = true;
               }
               else {
                  sSearchString = "";
                  sDeleteSearchString = false;
                  fIncSearchIf.clearSearch();
                  initIncSearch(fSearchForward);
               }
               fIncSearchIf.getLastActiveComponent().repaint();
               break;
         }
            case KeyEvent.VK_ESCAPE : {
               searchDone(false);
               ke.consume();
               break;
         }
            case KeyEvent.VK_ENTER : {
               searchDone(true); // move the caret to the find-what string
               ke.consume();
               break;
         }
            // Navigation and function keys end the search with the caret at the match but are not
            // consumed, so the component still handles them.
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_F1:
            case KeyEvent.VK_F2:
            case KeyEvent.VK_F3:
            case KeyEvent.VK_F4:
            case KeyEvent.VK_F5:
            case KeyEvent.VK_F6:
            case KeyEvent.VK_F7:
            case KeyEvent.VK_F8:
            case KeyEvent.VK_F9:
            case KeyEvent.VK_F10:
            case KeyEvent.VK_F11:
            case KeyEvent.VK_F12:
            case KeyEvent.VK_DELETE:
            case KeyEvent.VK_NUM_LOCK:
            case KeyEvent.VK_SCROLL_LOCK:
            case KeyEvent.VK_INSERT:
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_END: {
               searchDone(true);
               break;
         }
            default: {
               incSearchNeedStart = true;
               // Caps Lock still returns true, rerunning the search on an unchanged string.
               if(key_code!=KeyEvent.VK_CAPS_LOCK)
                  sSearchString += ke.getKeyChar();
         }

         }
      }else if (modifiers == KeyEvent.CTRL_MASK) {
         if (key_code == KeyEvent.VK_S) {
            // With an empty string, Ctrl+S only turns a backward search forward and resets the
            // prompt, without searching.
            if(sSearchString.equals("")&&!fSearchForward){
               fSearchForward = true;
               initIncSearch(fSearchForward);
            }else{
               // An empty string recalls the previous search, marked so one backspace erases it.
               if (sSearchString.equals("")&&!sLastSearchString.equals("")){
                  sSearchString = sLastSearchString;
                  sDeleteSearchString = true;
               }
               fSearchForward = true;
               sSearchEnded = false;
                // Searches at once through find rather than waiting for the timer.
                fLastSearch = fIncSearchIf.find(sSearchString, fSearchForward);
                doNotifyObservers(sSearchString);
            }
            ke.consume();
         } else if(key_code==KeyEvent.VK_R){
            // Mirror of Ctrl+S: an empty forward search only turns backward; otherwise it recalls
            // if needed and finds backward at once.
            if(sSearchString.equals("")&&fSearchForward){
               fSearchForward = false;
               initIncSearch(fSearchForward);
            }else{
               if (sSearchString.equals("")&&!sLastSearchString.equals("")){
                  sSearchString = sLastSearchString;
                  sDeleteSearchString = true;
               }

                sSearchEnded = false;
                fSearchForward = false;
               fLastSearch = fIncSearchIf.find(sSearchString, fSearchForward);
            doNotifyObservers(sSearchString);
            }
            ke.consume();
          } else if (key_code==KeyEvent.VK_W) {
            // Extends the string by the next word as returned by the interface, then schedules a
            // timed search.
            sSearchString = fIncSearchIf.incSearchNextWord(sSearchString);
            startIncSearchRunnable();
            fIncSearchIf.getLastActiveComponent().repaint();

            ke.consume();
         } else if (key_code==KeyEvent.VK_G) {
                // Acts only once both a hit and a latest search exist; otherwise the key is not
                // consumed.
                if (fLastGoodSearch != null && fLastSearch != null) {
                    // After a hit, Ctrl+G clears the search and ends it without moving the caret;
                    // after a miss it reverts the string to the last one that matched.
                    if (fLastSearch.getFoundText())
                        searchDoneRestoreCaret();
                    else {
                        sSearchString = fLastGoodSearch.getSearchString();
                        startIncSearchRunnable();
                    }
                    ke.consume();
               }
         } else {
            // Any other Ctrl key ends the search without moving the caret and is left unconsumed.
            searchDone(false);
         }
      }
      else if (modifiers == KeyEvent.ALT_MASK && key_code == KeyEvent.VK_Y ) {
         // paste clipboard text
         try {
            Transferable content = null;
            MJClipboard clipboard = MJClipboard.getMJClipboard();
            content = clipboard.getContents(this);

            // Only string clipboard content is appended; any exception is printed, and the key is
            // consumed either way.
            if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
               String text = (String) content.getTransferData(DataFlavor.stringFlavor);
               sSearchString = sSearchString + text;
               startIncSearchRunnable();
            }

         } catch(Exception e) {
            System.out.println(" Pasting text exception: " +e);
         }
         ke.consume();
      }
      return incSearchNeedStart;
   }

    /**
     * Sets the direction and sends observers the bare prompt for it, with no search text.
     */
    public void initIncSearch(boolean searchForward) {
        fSearchForward = searchForward;
        String base_str = sFIncSearchString;
        if(!fSearchForward)
            base_str = sRIncSearchString;
        fObservable.notifyRegisteredObservers(base_str);
    }

   public void searchDone(boolean fromEnter) {
      // Enter, navigation keys, focus loss and mouse presses move the caret to the match; Escape
      // and other Ctrl keys end without moving it.
      if (fromEnter)
         fIncSearchIf.endIncSearchMoveCaret();
      else
         fIncSearchIf.endIncSearch();
      // Empty strings are not kept, so Ctrl+S after ending an empty search still recalls the older
      // text.
      if (!sSearchString.equals(""))
         sLastSearchString = sSearchString;
      sSearchEnded = true;
      sSearchString = "";
      // With the ended flag set, this sends observers an empty status.
      doNotifyObservers(sSearchString);
   }

   private void searchDoneRestoreCaret() {
      fIncSearchIf.clearSearch();
      searchDone(false);
   }

   public void focusGained(FocusEvent e) {
   }

   public void focusLost(FocusEvent e) {
      searchDone(true);
   }

   public void mousePressed(MouseEvent e) {
      searchDone(true);
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void addObserver(Observer o) {
      fObservable.addObserver(o);
   }

   public void removeObserver(Observer o) {
      fObservable.deleteObserver(o);
   }

   public void removeAllObservers() {
      fObservable.deleteObservers();
   }

   /**
    * Builds the status text: empty when the search has ended or the string is null, otherwise the
    * direction prompt plus the text, prefixed by the failing text if the last search missed.
    * Example: forward, text "ab" and a miss give failing text + forward prompt + "ab".
    */
   public void doNotifyObservers(String search_string) {
      String base_str = "";

      if (!sSearchEnded && search_string != null) {
         if(fSearchForward)
            base_str = sFIncSearchString + search_string;
         else
            base_str = sRIncSearchString + search_string;

         if (fLastSearch != null && !fLastSearch.getFoundText())
            base_str = sFailingSearchString + base_str;
             }
      fObservable.notifyRegisteredObservers(base_str);
   }

}
