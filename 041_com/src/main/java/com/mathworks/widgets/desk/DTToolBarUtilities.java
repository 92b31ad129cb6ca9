/*
 * Saves a tool bar's configuration as UTF-8 XML in the preferences directory and reads it back,
 * repairing the layout it reads against the current tool set through DTToolBarFactory.reconcile.
 * Both methods use the same file name from getSavePath.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DTToolBarUtilities
{
    public static void saveConfiguration(Desktop desktop,
                                         DTToolBarInfo toolBarInfo,
                                         DTToolBarConfiguration toolBarConfig)
    {
        // Any failure, from opening the file to writing the XML, is logged and not rethrown, so
        // the caller gets no sign of whether saving worked.
        try {
            File f = new File(getSavePath(desktop, toolBarInfo));
            FileOutputStream fos = new FileOutputStream(f);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                doc.appendChild(toolBarConfig.toXML(doc, null));
                XMLUtils.serializeXML(doc, new OutputStreamWriter(fos, "utf-8"), "utf-8");
            } finally {
                // Closing in finally releases the file even when building or writing the XML
                // fails.
                fos.close();
            }
        } catch(Exception e) {
            Log.logException(e);
        }
    }

    static DTToolBarConfiguration recallConfiguration(Desktop desktop,
                                                      DTToolBarInfo toolBarInfo)
    {
        // The default configuration is returned when no file exists or when reading or parsing
        // fails.
        DTToolBarConfiguration result = toolBarInfo.getDefaultConfig();
        File f = new File(getSavePath(desktop, toolBarInfo));
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
                    SimpleDOMParser parser = new SimpleDOMParser();
                    SimpleElement doc = parser.parse(reader);
                    DTToolBarConfiguration userConfig = new DTToolBarConfiguration(doc);
                    // Reconciling drops saved keys the tool set no longer has and adds new default
                    // keys the user has not hidden.
                    result = DTToolBarFactory.reconcile(toolBarInfo.getToolSet(), userConfig, toolBarInfo.getDefaultConfig());
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                result = toolBarInfo.getDefaultConfig();
            }
        }
        return result;
    }

    static String getSavePath(Desktop desktop, DTToolBarInfo toolBarInfo)
    {
        // Example: a bar keyed Editor on a desktop named Main is stored as EditorMainToolBar.xml
        // in the preferences directory.
        return FileUtils.getPreferencesDirectory() +
            System.getProperty("file.separator") +
            toolBarInfo.getKey() +
            desktop.getDesktopName() +
            "ToolBar.xml";
    }
}
