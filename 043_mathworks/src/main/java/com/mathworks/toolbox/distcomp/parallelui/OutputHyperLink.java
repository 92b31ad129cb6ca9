package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;

import java.io.File;

/**
 * Encapsulation of a hyperlink and the appropriate action to carry
 * out for each type.
 * <ul>
 * <li>matlab: The next set of characters is to be interpreted and
 * executed as a MATLAB command.
 * <li>error: The next set of characters will be interpreted as a MATLAB
 * file name, optionally followed by line and column numbers, and will be
 * opened in the MATLAB editor.
 * <li>Anything else is passed to the MATLAB web command.
 * </ul>
 */
public class OutputHyperLink {
    /** Used to branch while following the link and sometimes cache or
     * other information */
    public static enum LinkType {
        /** This link is a command that will be evaluated by MATLAB */
        MATLAB,
        /** This link points to a MATLAB error */
        ERROR,
        /** This link points to a location on the web.
         * Any link that is not MATLAB or Error is considered WEB.
         */
        WEB
    }

    /**
     * fLineNumber and fColumnNumber stay 0 when they are missing or cannot be parsed.
     */
    private LinkType fType;
    private String fTarget;
    private String fFilename;
    private int fLineNumber;
    private int fColumnNumber;

    /** Name used for links representing MATLAB commands */
    private static final String MATLAB_LINK_START = "matlab:";
    /** Name used for links representing MATLAB errors */
    private static final String ERROR_LINK_START = "error:";

    /**
     * Construct a hyperlink from a string.  The string will be scanned
     * for recognized tokens and the interpreted as needed.
     *
     * @param target string identifying the target and the link type
     */
    public OutputHyperLink(final String target) {
        // Prefixes are matched case-sensitively, so "MATLAB:foo" becomes a WEB link.
        if (target.startsWith(MATLAB_LINK_START)) {
            fType = LinkType.MATLAB;
            fTarget = target.substring(MATLAB_LINK_START.length(),
                                       target.length());
        } else {
            if (target.startsWith(ERROR_LINK_START)) {
                fType = LinkType.ERROR;
                fTarget = target.substring(ERROR_LINK_START.length(),
                                           target.length());
                // For example, "error:foo.m, 12, 5" gives filename "foo.m", line 12 and column 5.
                int firstComma = fTarget.indexOf(",");
                if (firstComma == -1) {
                    // All we have is the filename
                    fFilename = fTarget.trim();
                } else {
                    fFilename = fTarget.substring(0, firstComma).trim();
                    // If the line parses but the column does not, the line is kept and the column
                    // stays 0.
                    try {
                        int secondComma = fTarget.indexOf(",", firstComma + 1);
                        // Everything after the second comma is read as the column. For example, ",
                        // 5,7" fails to parse and the column stays 0.
                        if (secondComma == -1) {
                            // We have a filename and line number
                            fLineNumber =
                                new Integer(
                                    fTarget.substring(firstComma + 1,
                                                      fTarget.length()).trim());
                        } else {
                            // We have a filename, line and column number
                            fLineNumber =
                                new Integer(
                                    fTarget.substring(firstComma + 1,
                                                      secondComma).trim());
                            fColumnNumber =
                                new Integer(
                                    fTarget.substring(secondComma + 1,
                                                      fTarget.length()).trim());
                        }
                    } catch (Exception e) {
                        // If we managed to get a filename ignore any exceptions that
                        // may occur while parsing for line and column numbers
                        // We will use the defaults since there were problems determining values
                    }
                }
            } else {
                // A WEB target keeps the whole string, including any scheme.
                fType = LinkType.WEB;
                fTarget = target;
            }
        }
    }


    /**
     * Read the contents of the hyperlink and execute the
     * appropriate action for the type of link.
     */
    void follow() {
        // Carry out the appropriate action
        switch (fType) {
            case MATLAB:
                // The target is evaluated in the console exactly as received.
                MLExecuteServices.consoleEval(fTarget);
                break;

            case ERROR:
                File file;
                file = new File(fFilename);
                // A missing file is ignored without any message. A relative name is resolved
                // against the working directory of the JVM.
                if (file.exists()) {
                    Editor editor;
                    editor = MLEditorServices.getEditorApplication().openEditor(file);
                    editor.bringToFront();
                    // A link without a line or column passes 0 for each.
                    editor.goToLine(fLineNumber, fColumnNumber);
                }
                break;

            case WEB:
                // Quotes are doubled so the target stays a single MATLAB string literal
                MLExecuteServices.consoleEval("web('" + fTarget.replace("'", "''") + "')");
                break;

            default:
                break;
        }
    }


    /**
     * @return a tool tip to display with the hyperlinked object
     */
    String getTip() {
        // Return appropriate tool tip depending on link type
        switch (fType) {
            case MATLAB:
                // The prefix stripped in the constructor is put back, so the tip shows the full
                // link.
                return "matlab:" + fTarget; // echo this part of link

            case ERROR:
                return ParallelUI.sRes.getString("tip.ClickToOpenInEditor");

            case WEB:
                return fTarget;

            default:
                return "";
        }
    }


    /**
     * @return target of the link
     */
    public String getTarget() {
        return fTarget;
    }


    /**
     * @return type of the link
     */
    public OutputHyperLink.LinkType getLinkType() {
        return fType;
    }
}
