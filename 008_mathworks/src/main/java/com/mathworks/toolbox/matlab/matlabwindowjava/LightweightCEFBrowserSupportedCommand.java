/*
 * Forwards print and save-as commands to the CEF browser. Saving fetches the page source through a
 * string visitor that writes it to the chosen file as UTF-8.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.LightweightBrowserSupportedCommand;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.cef.callback.CefStringVisitor;

class LightweightCEFBrowserSupportedCommand implements LightweightBrowserSupportedCommand {
    private LightweightCEFBrowser fBrowser;

    LightweightCEFBrowserSupportedCommand(LightweightCEFBrowser cefBrowser) {
        fBrowser = cefBrowser;
    }

    public void print() {
        if (fBrowser.getCefBrowser() != null) {
            fBrowser.getCefBrowser().print();
        }
    }

    public void saveAs(File saveAsFile) throws IOException {
        // The writer opens before the browser check, so the file is created or truncated, and an
        // IOException can be thrown, even with no browser; it is then closed empty.
        SaveAs saveas = new SaveAs(saveAsFile.getAbsolutePath());
        if (fBrowser.getCefBrowser() != null) {
            fBrowser.getCefBrowser().getSource(saveas);
        } else {
            saveas.iFileWriter.close();
        }
    }

    private class SaveAs implements CefStringVisitor {
        private PrintWriter iFileWriter;

        private SaveAs(String iFilePath) throws IOException {
            iFileWriter = new PrintWriter(iFilePath, "UTF-8");
        }

        /**
         * Writes the received source and closes the writer, which finishes the file.
         */
        public void visit(String s) {
            iFileWriter.write(s);
            iFileWriter.close();
        }
    }
}
