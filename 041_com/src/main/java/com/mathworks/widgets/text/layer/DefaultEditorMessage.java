/*
 * Describes one message attached to a character range of a NetBeans BaseDocument, with a colour
 * and a static flag. The constructor checks the range and works out the line of the start offset
 * once, so getLineNumber returns that stored value even if the document changes later.
 * getNumberOfLines, by contrast, asks the document again on every call. Icons, actions and
 * extended information are all reported as absent.
 */
package com.mathworks.widgets.text.layer;

import com.mathworks.matlab.api.editor.EditorMessage;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * Just a message that knows about some kind of editor information, like a start pos,
 * document, etc
 */
public class DefaultEditorMessage implements EditorMessage {
   private final int fStartPosition;
   private final Color fColor;
   private final String fMessage;
   private final int fEndPosition;
   private final int fLine;
   /**
    * Not final, but it is only assigned in the constructor and no setter exists, so it behaves as
    * a constant.
    */
   private boolean fStatic;
   private final BaseDocument fDocument;

   public DefaultEditorMessage(String message,
                               int startPosition,
                               int endPosition,
                               BaseDocument document,
                               Color color,
                               boolean aStatic) {
      Validate.notNull(document, "Input document cannot be null");
      Validate.notNull(color, "Input color cannot be null");
      // Together with the next check, this enforces 0 <= startPosition <= endPosition <= length.
      // For a 10-character document, a range of 10 to 10 passes, but an end of 11 fails.
      Validate.isTrue(endPosition <= document.getLength(), "endPosition must be less than the document length");
      Validate.isTrue(startPosition >= 0 && startPosition <= endPosition, "startPosition must be non-negative and <= endPosition");
      try {
         // This is a snapshot of the line index of startPosition, taken against the document as it
         // is now.
         fLine = Utilities.getLineOffset(document, startPosition);
      } catch (BadLocationException e) {
         // The checks above keep startPosition inside the document, so a BadLocationException here
         // is rethrown as unchecked rather than declared.
         throw new RuntimeException(e);
      }
      fDocument = document;
      fMessage = message;
      fStartPosition = startPosition;
      fEndPosition = endPosition;
      fColor = color;
      fStatic = aStatic;
   }

   public final int getStartPosition() {
      return fStartPosition;
   }

   public final Color getColor() {
      return fColor;
   }

   public boolean dismissOnCaretUpdate() {
      return true;
   }

   public final int getLineNumber() {
      return fLine;
   }

   public Icon getIcon(int pixelSize) {
      return null;
   }

   public boolean isActionable() {
      return false;
   }

   public boolean hasTooltipAction() {
      return false;
   }

   public Action getTooltipAction() {
      // With assertions disabled, this falls through and returns null.
      assert false : "should not be called because isActionable is false";
      return null;
   }

   public boolean hasExtendedInformation() {
      return false;
   }

   public boolean isTooltipActionVisible() {
      return false;
   }

    public boolean isExtendable() {
        return false;
    }

   public final String getMessage() {
      return fMessage;
   }

   public final int getEndPosition() {
      return fEndPosition;
   }

   public int getNumberOfLines() {
      try {
         // This counts the rows between the stored offsets in the current document text, so the
         // result can differ from what it was when the message was built.
         return Utilities.getRowCount(fDocument, getStartPosition(), getEndPosition());
      } catch (BadLocationException e) {
         throw new RuntimeException(e);
      }
   }

   public String getExtendedInformation() {
      assert false : "should not be called because hasExtendedInformation is false";
      return null;
   }

   public boolean isStatic() {
      return fStatic;
   }
}
