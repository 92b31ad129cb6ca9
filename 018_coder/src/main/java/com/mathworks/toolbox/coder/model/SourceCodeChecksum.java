/*
 * Pairs a checksum string with the list of files it covers and converts the pair to and from XML
 * through a nested JAXB-mapped class. fromFiles computes the checksum from the files and the
 * configuration's file. toXml marshals a snapshot through XmlSourceCodeChecksum, and fromXml
 * reverses this, returning an empty checksum instead of failing on bad input. Two instances are
 * equal when their checksum strings match, whatever their file lists.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an immutable storage container for a source code checksum and the files it was
 * computed from, with conversion to and from XML.
 */
public final class SourceCodeChecksum {
    /**
     * Built once for the class; a failure here throws during static initialization, so the class
     * cannot be used at all.
     */
    private static final JAXBContext JAXB_CONTEXT;
    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(XmlSourceCodeChecksum.class);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<File> fFiles;
    private final String fChecksum;

    private SourceCodeChecksum(Collection<File> files, String checksum) {
        // Copies the files, so later changes to the caller's collection do not alter this
        // instance.
        fFiles = new LinkedList<File>(files);
        fChecksum = checksum;
    }

    public static SourceCodeChecksum fromFiles(Configuration config, Collection<File> files) {
        return new SourceCodeChecksum(files, CodeGenerationUtils.generateFileChecksum(files, config.getFile()));
    }

    @NotNull
    public static SourceCodeChecksum fromXml(@Nullable String xml) {
        if (xml != null) {
            try {
                final Unmarshaller unmarshaller = JAXB_CONTEXT.createUnmarshaller();
                // Parse without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(new StringReader(xml));
                // A ClassCastException from this cast is caught below and, like the parse errors,
                // leads to the empty result.
                XmlSourceCodeChecksum xmlChecksum = (XmlSourceCodeChecksum)unmarshaller.unmarshal(xmlReader);
                if (xmlChecksum != null) {
                    return new SourceCodeChecksum(xmlChecksum.getPaths(), xmlChecksum.getChecksum());
                }
            } catch (JAXBException obsolete) {
                // Deal with this by creating an empty checksum
            } catch (XMLStreamException obsolete) {
                // Deal with this by creating an empty checksum
            } catch (ClassCastException obsolete) {
                // Not a checksum document; ignore
            }
        }
        // Null, malformed or unrecognized XML all give an empty file list and an empty checksum
        // string, so fromXml never returns null.
        return new SourceCodeChecksum(Collections.<File>emptyList(), "");
    }

    public String toXml() {
        try {
            // The initial capacity is only a size hint of 19 characters; the writer grows as
            // needed.
            final StringWriter writer = new StringWriter(Long.toString(Long.MAX_VALUE).length());
            final Marshaller marshaller = JAXB_CONTEXT.createMarshaller();
            marshaller.marshal(new XmlSourceCodeChecksum(fFiles, fChecksum), writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Only the checksum string is compared: two instances with different file lists but the
        // same checksum are equal, and hashCode matches this by hashing the checksum alone.
        SourceCodeChecksum that = (SourceCodeChecksum)o;

        if (fChecksum != null ? !fChecksum.equals(that.fChecksum) : that.fChecksum != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return fChecksum != null ? fChecksum.hashCode() : 0;
    }

    /**
     * @return an unmodifiable view of this checksum's path collection.
     */
    @NotNull
    public List<File> getFiles() {
        return Collections.unmodifiableList(fFiles);
    }

    /**
     * Carries the data in JAXB form; with access type NONE only the annotated fields are mapped,
     * giving a checksum root with an includedFiles wrapper of file elements and a value element.
     */
    @XmlRootElement(name = "checksum")
    @XmlAccessorType(XmlAccessType.NONE)
    public static final class XmlSourceCodeChecksum {
        /**
         * Each File is converted to and from its XML text by the adapter.
         */
        @XmlElementWrapper(name = "includedFiles")
        @XmlElement(name = "file")
        @XmlJavaTypeAdapter(CodeGenerationUtils.FileTypeAdapter.class)
        private List<File> fPaths = new LinkedList<File>();

        @XmlElement(name = "value")
        private String fChecksum = "";

        public XmlSourceCodeChecksum(List<File> paths, String checksum) {
            setPaths(paths);
            setChecksum(checksum);
        }

        /**
         * JAXB needs this no-argument constructor to create instances while unmarshalling; the
         * field initializers then supply an empty list and an empty checksum for missing elements.
         */
        public XmlSourceCodeChecksum() {
        }

        public List<File> getPaths() {
            return fPaths;
        }

        public void setPaths(List<File> paths) {
            fPaths = paths;
        }

        public String getChecksum() {
            return fChecksum;
        }

        public void setChecksum(String checksum) {
            fChecksum = checksum;
        }
    }
}
