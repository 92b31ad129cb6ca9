package com.mathworks.toolbox.compilerwebapp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host compiler's web app packaging (WebAppPackageBuilder): writes the web apps' descriptions as
 * the XML file that the compiler reads. Called members only. */
public class WebAppPackageBuilder {
    private final List<WebApp> fApps = new ArrayList<WebApp>();

    public void addWebApp(WebApp app) {
        fApps.add(app);
    }

    public void writeToXMLFile(String path) throws IOException {
        try {
            org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Element root = (org.w3c.dom.Element) doc.appendChild(doc.createElement("webapps"));
            for (WebApp app : fApps) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) root.appendChild(doc.createElement("webapp"));
                set(e, "name", app.fName);
                set(e, "title", app.fTitle);
                set(e, "summary", app.fSummary);
                set(e, "version", app.fVersion);
                set(e, "author", app.fAuthor);
                set(e, "screenshot", app.fScreenShot);
            }
            javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                    new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(new File(path)));
        } catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
            throw new IOException(e);
        }
    }

    private static void set(org.w3c.dom.Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }
}
