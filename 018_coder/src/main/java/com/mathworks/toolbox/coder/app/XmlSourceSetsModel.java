/*
 * Snapshots a CoderAppModel's primary and fixed-point source file sets as XML and restores them
 * later. The constructor copies the files, whether a fixed-point set exists and whether it is the
 * active input set; toXml marshals that snapshot through one shared JAXB context. restoreFromXml
 * runs the reverse path: it parses the string into a new instance and pushes the lists and flags
 * back into the given model. The public no-arg constructor and setters let JAXB rebuild an
 * instance without a model.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashSet;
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

import org.jetbrains.annotations.Nullable;

/**
 * With XmlAccessType.NONE only the annotated fields below are mapped, so the public getters and
 * setters are not read as extra XML properties.
 */
@XmlRootElement(name = "sourceModel")
@XmlAccessorType(XmlAccessType.NONE)
public final class XmlSourceSetsModel {

    /**
     * Built once in the static initializer and shared by every call; each call still creates its
     * own Marshaller or Unmarshaller from it.
     */
    private final static JAXBContext JAXB_CONTEXT;

    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(XmlSourceSetsModel.class);
        } catch (final JAXBException e) {
            // A failure here surfaces as an ExceptionInInitializerError the first time the class
            // is used, so no instance can ever be created.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Written as a primarySourceFiles wrapper holding one file element per entry, with each File
     * converted to and from text by the adapter; the list keeps the source set's iteration order.
     */
    @XmlElementWrapper(name = "primarySourceFiles")
    @XmlElement(name = "file")
    @XmlJavaTypeAdapter(value = CodeGenerationUtils.FileTypeAdapter.class)
    private List<File> fPrimarySourceFiles = new LinkedList<File>();

    @XmlElementWrapper(name = "fixedPointSourceFiles")
    @XmlElement(name = "file")
    @XmlJavaTypeAdapter(value = CodeGenerationUtils.FileTypeAdapter.class)
    private List<File> fFixedPointSourceFiles = new LinkedList<File>();

    /**
     * Set only when the model had a fixed-point set; restoreFromXml checks it before touching that
     * set.
     */
    @XmlElement(name = "fixedPointSourceRegistered")
    private boolean fFixedPointSourceRegistered = false;

    @XmlElement(name = "fixedPointSourceSelected")
    private boolean fFixedPointSourceSelected = false;

    public XmlSourceSetsModel(final CoderAppModel model) {
        fPrimarySourceFiles.addAll(model.getPrimarySourceSet().getFiles());
        if(model.getFixedPointSourceSet() != null) {
            fFixedPointSourceFiles.addAll(model.getFixedPointSourceSet().getFiles());
            fFixedPointSourceRegistered = true;
        }
        // Compared after the fixed-point block: when there is no fixed-point set the comparison is
        // against null and stays false.
        fFixedPointSourceSelected = model.getActiveInputSourceSet().equals(model.getFixedPointSourceSet());
    }

    //No-arg constructor required for JAXB.
    public XmlSourceSetsModel() {
    }

    /**
     * Null, malformed or wrong-root data leaves xmlModel null, so the model is left entirely
     * unchanged rather than partly overwritten. The stream reader is built by hand so the DTD and
     * entity settings apply before JAXB sees the input.
     */
    public static void restoreFromXml(@Nullable final String data, final CoderAppModel model) {
        XmlSourceSetsModel xmlModel = null;
        if (data != null) {
            try {
                final StringReader stringReader = new StringReader(data);
                // Parse without DTDs or external entities
                final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                final Unmarshaller unmarshaller = JAXB_CONTEXT.createUnmarshaller();
                xmlModel = (XmlSourceSetsModel) unmarshaller.unmarshal(
                        inputFactory.createXMLStreamReader(stringReader));
            } catch (final JAXBException ignored) {
            } catch (final XMLStreamException ignored) {
            } catch (final ClassCastException ignored) {
            }
        }

        if(xmlModel != null) {
            // Wrapping in LinkedHashSet drops duplicate files while keeping their saved order; an
            // empty saved list still clears the primary set.
            model.getPrimarySourceSet().setFiles(new LinkedHashSet<File>(xmlModel.getPrimarySourceFiles()));
            if (xmlModel.isFixedPointSourceRegistered()) {
                model.registerFixedPointSourceSet();
                // The fixed-point set is registered before being read back, since it may not exist
                // yet in a fresh model.
                model.getFixedPointSourceSet().setFiles(
                        new LinkedHashSet<File>(xmlModel.getFixedPointSourceFiles()));
                // Only ever switches the active set to fixed-point; when the flag is false the
                // active set is left as it was.
                if (xmlModel.isFixedPointSourceSelected()) {
                    model.setActiveInputSourceSet(model.getFixedPointSourceSet());
                }
            }
        }
    }

    public String toXml() {
        final StringWriter stringWriter = new StringWriter();
        try {
            final Marshaller marshaller = JAXB_CONTEXT.createMarshaller();
            marshaller.marshal(this, stringWriter);
        }
        catch (final JAXBException e) {
            // A marshalling failure becomes an unchecked exception, so callers get either complete
            // XML or an exception, never a partial string.
            throw new IllegalStateException(e);
        }
        return stringWriter.toString();
    }

    public List<File> getPrimarySourceFiles() {
        return fPrimarySourceFiles;
    }

    /**
     * Stores the given list reference as is, and the getters return the live lists, so changes
     * made through either side are seen by the next toXml call.
     */
    public void setPrimarySourceFiles(List<File> fPrimarySourceFiles) {
        this.fPrimarySourceFiles = fPrimarySourceFiles;
    }

    public List<File> getFixedPointSourceFiles() {
        return fFixedPointSourceFiles;
    }

    public void setFixedPointSourceFiles(List<File> fFixedPointSourceFiles) {
        this.fFixedPointSourceFiles = fFixedPointSourceFiles;
    }

    public boolean isFixedPointSourceRegistered() {
        return fFixedPointSourceRegistered;
    }

    public void setFixedPointSourceRegistered(boolean fFixedPointSourceRegistered) {
        this.fFixedPointSourceRegistered = fFixedPointSourceRegistered;
    }

    public boolean isFixedPointSourceSelected() {
        return fFixedPointSourceSelected;
    }

    public void setFixedPointSourceSelected(boolean fFixedPointSourceSelected) {
        this.fFixedPointSourceSelected = fFixedPointSourceSelected;
    }
}
