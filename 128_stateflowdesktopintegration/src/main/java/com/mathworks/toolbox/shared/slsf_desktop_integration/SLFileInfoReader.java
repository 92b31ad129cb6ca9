package com.mathworks.toolbox.shared.slsf_desktop_integration;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.SAXException;

/**
 * Reads the file information of a packaged (zip) model file: the package relationships
 * (_rels/.rels) name the parts to read, and each named part is handed to the callback that
 * readRelsXML put in htParts under the part's path.
 */
public abstract class SLFileInfoReader {
    private static final String RELS_PART = "_rels/.rels";

    protected final FileSystemEntry fFile;
    protected final Hashtable<String, ReadDetails> htParts = new Hashtable<String, ReadDetails>();
    protected String fCorePropsPath;
    protected String fDescription = "";
    protected String fSimulinkVersion = "";
    private boolean fValid;

    protected SLFileInfoReader(FileSystemEntry targetFile) {
        fFile = targetFile;
    }

    /**
     * Reads the relationships part and registers a callback in htParts for each part to read.
     */
    protected abstract void readRelsXML(InputStream inputStream) throws SAXException, IOException;

    /**
     * Reads the file: first its relationships, then the parts they name, in archive order. The file
     * is valid when it is a zip archive with a relationships part.
     */
    protected void setFileInfoReaderProperties() {
        fValid = false;
        try {
            boolean foundRels = false;
            ZipInputStream zip = open();
            try {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    if (entry.getName().equals(RELS_PART)) {
                        readRelsXML(zip);
                        foundRels = true;
                        break;
                    }
                }
            } finally {
                zip.close();
            }
            if (!foundRels) {
                return;
            }
            if (!htParts.isEmpty()) {
                zip = open();
                try {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        ReadDetails details = htParts.get(entry.getName());
                        if (details != null) {
                            details.read(zip);
                        }
                    }
                } finally {
                    zip.close();
                }
            }
            fValid = true;
        } catch (IOException e) {
            fValid = false;
        } catch (SAXException e) {
            fValid = false;
        }
    }

    private ZipInputStream open() throws IOException {
        return new ZipInputStream(fFile.getSystem().getInputStream(fFile.getLocation()));
    }

    public boolean isValid() {
        return fValid;
    }

    public String getDescription() {
        return fDescription;
    }
}
