package com.mathworks.cmlink.util.ui.dialog;

import com.mathworks.cmlink.api.ApplicationInteractor;

import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;
import javax.swing.JOptionPane;

/* Stand-in for the host's source-control link library (not in any part): asks the user for a commit comment, offering a suggestion; the typed text is handed to the
   given consumer; null when the user cancels. */
public final class CommentRetrieverDialog {

    private CommentRetrieverDialog() {
    }

    public static String getComment(ApplicationInteractor interactor, String suggestedComment, Consumer<String> typedText) {
        if (GraphicsEnvironment.isHeadless()) {
            return suggestedComment;
        }
        String comment = JOptionPane.showInputDialog(interactor.getParentFrame(), "Comment:", suggestedComment);
        if (comment != null) {
            typedText.accept(comment);
        }
        return comment;
    }
}
