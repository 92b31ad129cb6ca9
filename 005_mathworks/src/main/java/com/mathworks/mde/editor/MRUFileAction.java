/*
 * An action for one recent-file menu entry that opens the stored file name when fired. It uses
 * EditorServices in standalone mode or with the builtin editor, and otherwise evaluates an edit
 * command in MATLAB. setFileInfo lets the same action be repointed at another file.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;

public class MRUFileAction extends MJAbstractAction {

    String mFileName;

    public MRUFileAction(String fileName, String nameString) {
        super(nameString);
        mFileName = fileName;
    }

    public void setFileInfo(String fileName, String nameString) {
        mFileName = fileName;
        setName(nameString);
    }

    public void actionPerformed(ActionEvent e) {
        // Standalone version
        if ( EditorApplication.isStandalone() ) {
            EditorServices.getInstance().openDocument(mFileName);
        }

        // Desktop version
        else {
            // Builtin editor
            if ( EditorOptions.getBuiltinEditor() ) {
                EditorServices.getInstance().openDocument(mFileName);
            }

            // External editor
            else {
                // The name passes through StringUtils.quoteSingleQuotes because it is placed
                // inside a single-quoted MATLAB string literal.
                String command = "edit ('" + StringUtils.quoteSingleQuotes(mFileName) + "')";
                EditorApplication.getMatlab().evalConsoleOutput(command);
            }
        }
    }
}
