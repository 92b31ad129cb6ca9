/*
 * Writes an Open Packaging Conventions zip package to a file. Callers register parts with addPart
 * and relationships with addInternalRelationship, and nothing is written until then. commit adds
 * three metadata parts if the core-properties part is missing, then walks the part tree
 * depth-first. For each part it writes the part's relationships XML, its data and then its
 * children, while collecting content-type entries. It writes [Content_Types].xml last. The
 * marshaller, content-types object and added-defaults map are held in fields only for the duration
 * of commit, so the helpers that use them work only inside a commit.
 */
package com.mathworks.toolbox.coder.report.opc;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.coder.report.opc.xmwcore.MwcoreProperties;
import com.mathworks.toolbox.coder.report.opc.xmwcoreext.MwCorePropertiesExtension;
import com.mathworks.toolbox.coder.report.opc.xopccore.CTCoreProperties;
import com.mathworks.toolbox.coder.report.opc.xopccore.ObjectFactory;
import com.mathworks.toolbox.coder.report.opc.xopccore.W3CDTF;
import com.mathworks.toolbox.coder.report.opc.xopcrel.CTRelationship;
import com.mathworks.toolbox.coder.report.opc.xopcrel.CTRelationships;
import com.mathworks.toolbox.coder.report.opc.xopcrel.STTargetMode;
import com.mathworks.toolbox.coder.report.opc.xopctypes.CTDefault;
import com.mathworks.toolbox.coder.report.opc.xopctypes.CTOverride;
import com.mathworks.toolbox.coder.report.opc.xopctypes.CTTypes;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public final class OpcPackageBuilder {

    /**
     * Only CORE_PROPS_PATH is checked by commit. If a part already exists there, none of the three
     * metadata parts are added, and a second commit does not add them again.
     */
    private static final String CORE_PROPS_PATH = "/metadata/coreProperties.xml";
    private static final String MW_CORE_PROPS_PATH = "/metadata/mwcoreProperties.xml";
    private static final String MW_CORE_EXT_PATH = "/metadata/mwcorePropertiesExtension.xml";

    /**
     * Shared read-only defaults, keyed by lowercase extension without a dot. Each builder copies
     * them into fDefaultContentTypes, so per-builder overrides never touch this map.
     */
    private static final Map<String, String> CONTENT_TYPE_DEFAULTS = Collections.unmodifiableMap(initMimeTypeMap());

    private final File fFile;
    /**
     * Intermediate folder nodes, keyed by paths such as "/a/b". Parts are not stored here.
     */
    private final Map<String, Node> fNodes;
    /**
     * Parts keyed by their normalized path with a leading slash, for example "/a/b.txt".
     * Relationship owners and targets are looked up here.
     */
    private final Map<String, Part> fParts;
    /**
     * Every relationship id used anywhere in the package, so ids are unique package-wide rather
     * than per owning part.
     */
    private final Set<String> fRelationshipIds;
    /**
     * Part with an empty name and no parent. Package-level relationships hang on it and are
     * written to "_rels/.rels". It has no content source, so it writes no data entry.
     */
    private final Part fRoot;
    private final MwcoreProperties fMathworksProperties;
    private final CTCoreProperties fCoreProperties;
    private final Map<String, String> fDefaultContentTypes;


    // Context of current write operation
    private Marshaller fRelMarshaller;
    private CTTypes fContentTypeXml;
    /**
     * Extensions that are absent from fDefaultContentTypes and for which a Default entry was
     * already emitted in this commit. Later parts with the same extension and type then add
     * nothing.
     */
    private Map<String, String> fAddedDefaults;

    /**
     * Next number for generated ids, which gives "rId1", "rId2" and so on.
     */
    private int fRelationshipIdCounter;

    public OpcPackageBuilder(@NotNull File file) {
        fFile = file;
        fNodes = new HashMap<>();
        fParts = new HashMap<>();
        fRelationshipIds = new HashSet<>();
        fRelationshipIdCounter = 1;
        fRoot = new Part("", null);
        fMathworksProperties = createMwCoreProperties();
        fCoreProperties = createCoreProperties();
        fDefaultContentTypes = new HashMap<>(CONTENT_TYPE_DEFAULTS);
    }

    /**
     * Changes both the type inferred for parts added with a null content type and the Default
     * entries written to [Content_Types].xml. It therefore only has an effect if called before
     * commit. For example, ".PNG" is stored under "png".
     */
    public void setContentTypeForExtension(@NotNull String ext, @NotNull String contentType) {
        // Normalize the extension to remove leading dot and use lowercase
        ext = ext.startsWith(".") ? ext.substring(1) : ext;
        // Locale.US keeps the lowercasing independent of the default locale, so that, for
        // instance, a Turkish locale cannot turn "I" into a dotless i and miss the key.
        fDefaultContentTypes.put(ext.toLowerCase(Locale.US), contentType);
    }

    @NotNull
    public MwcoreProperties getMathworksProperties() {
        return fMathworksProperties;
    }

    @NotNull
    public CTCoreProperties getCoreProperties() {
        return fCoreProperties;
    }

    /**
     * Normalizes the path, then creates or reuses folder nodes for every element but the last. For
     * example, "a\\b\\c.png" becomes "/a/b/c.png", with parent node "/a/b" and part name "c.png".
     */
    @NotNull
    public Part addPart(@NotNull String path, @Nullable String contentType, @NotNull ContentSource source) {
        path = normalizeOpcPath(path);
        final String[] parts = toPathElements(path);
        final Node parent = parts.length > 1
                ? pathToNode(Arrays.copyOf(parts, parts.length - 1))
                : fRoot;

        // The Part constructor links itself into the parent's child list, so the order parts are
        // added in is the order they are written to the zip.
        final Part ret = new Part(parts[parts.length - 1], parent);
        fParts.put(path, ret);
        ret.setContentSource(source, contentType);
        return ret;
    }

    /**
     * Adds a relationship from the root of this package to the specified partName with the given type.
     *
     * @param targetPath the relationship target part
     * @param type the relationship type
     * @param id optional id to specify. Use {@code null} for automatically generated.
     */
    public void addInternalRelationship(@NotNull String targetPath, @NotNull String type, @Nullable String id) {
        addInternalRelationship(null, targetPath, type, id);
    }

    /**
     * Adds a relationship from the specified part to the specified partName with the given type.
     *
     * @param ownerPath the part to hold the relationship.
     *                  <b>Note:</b> {@code null} for root relationship.
     * @param targetPath the relationship target part
     * @param type the relationship type
     * @param id optional id to specify. Use {@code null} for automatically generated.
     */
    public void addInternalRelationship(@Nullable String ownerPath, @NotNull String targetPath, @NotNull String type, @Nullable String id) {
        // Ensure relationship ID is valid (if provided)
        if (id != null && !fRelationshipIds.add(id)) {
            // A caller-supplied id is reserved here, before the owner is looked up.
            throw new IllegalArgumentException("Relationship with id already exists: " + id);
        }
        if (id == null) {
            // Generated ids skip every id already reserved, including ones given explicitly
            // earlier.
            id = generateRelationshipId(null);
        }

        // getPart throws IllegalArgumentException for an unknown owner. The Relationship
        // constructor resolves the target the same way, so both parts must already have been
        // added.
        final Part part = ownerPath == null
                ? fRoot
                : getPart(ownerPath);
        part.addInternalRelationship(targetPath, type, id);
    }

    /**
     * Creates or overwrites fFile.
     */
    public void commit() throws IOException {
        // Marshallers should be reusable (although not thread-safe)
        try {
            // One relationships marshaller is shared by every writeRelationships call during this
            // commit.
            fRelMarshaller = createJaxbContext("xopcrel").createMarshaller();
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }

        // Adds the metadata parts to the package before zipping
        if (!fParts.containsKey(CORE_PROPS_PATH)) {
            addProperties();
        }

        try (
                ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fFile)))
        ) {
            // Deflater.BEST_SPEED favours fast compression over a smaller file.
            zos.setLevel(Deflater.BEST_SPEED);
            // Created fresh for each commit, so entries from an earlier commit are not carried
            // over.
            fContentTypeXml = new CTTypes();
            fAddedDefaults = new HashMap<>();

            fRoot.commit(zos);
            // Must come after the tree walk, because addContentTypeEntry fills fContentTypeXml
            // while parts are written.
            writeContentTypes(zos);
        } finally {
            // Clearing the commit state means addContentTypeEntry and writeRelationships would hit
            // null fields if called outside commit.
            fRelMarshaller = null;
            fContentTypeXml = null;
            fAddedDefaults = null;
        }
    }

    private void addProperties() throws IOException {
        try {
            // Core properties with the creation date
            addPart(CORE_PROPS_PATH, "application/vnd.openxmlformats-package.core-properties+xml",
                    createJaxbSource(createJaxbContext("xopccore"), getCoreProperties()));
            addInternalRelationship(CORE_PROPS_PATH,
                    "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties",
                    null);

            // MathWorks core properties with the MATLAB release and content type
            addPart(MW_CORE_PROPS_PATH, "application/vnd.mathworks.package.coreProperties+xml",
                    createJaxbSource(createJaxbContext("xmwcore"), getMathworksProperties()));
            addInternalRelationship(MW_CORE_PROPS_PATH,
                    "http://schemas.mathworks.com/package/2012/relationships/coreProperties",
                    null);

            // MATLAB version extension
            addPart(MW_CORE_EXT_PATH, "application/vnd.mathworks.package.corePropertiesExtension+xml",
                    createJaxbSource(JAXBContext.newInstance(MwCorePropertiesExtension.class), createMwCoreExtensionXml()));
            addInternalRelationship(MW_CORE_EXT_PATH,
                    "http://schemas.mathworks.com/package/2014/relationships/corePropertiesExtension",
                    null);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Default entry is emitted for every extension in fDefaultContentTypes, whether or not any
     * part uses it. There are no duplicates with fAddedDefaults, because that map only receives
     * extensions missing from fDefaultContentTypes.
     */
    private void writeContentTypes(@NotNull ZipOutputStream zos) throws IOException {
        // Add default extensions for the content types
        for (Map.Entry<String, String> e : fDefaultContentTypes.entrySet()) {
            final CTDefault aDefault = new CTDefault();
            aDefault.setContentType(e.getValue());
            aDefault.setExtension(e.getKey());
            fContentTypeXml.getDefaultOrOverride().add(aDefault);
        }

        final ZipEntry zipEntry = new ZipEntry("[Content_Types].xml");
        zos.putNextEntry(zipEntry);
        try {
            // Marshals straight into the zip entry. The entry is closed only on success, and a
            // JAXB failure surfaces as IllegalStateException.
            createJaxbContext("xopctypes").createMarshaller().marshal(fContentTypeXml, zos);
            zos.closeEntry();
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    private String generateRelationshipId(@Nullable String id) {
        if (id == null) {
            do {
                id = "rId" + fRelationshipIdCounter++;
            } while (fRelationshipIds.contains(id));
        }
        fRelationshipIds.add(id);
        return id;
    }

    /**
     * Builds keys cumulatively: ["a","b"] visits "/a" and then "/a/b". It creates missing nodes
     * under the previous one and reuses existing ones, so parts in the same folder share a parent
     * node.
     */
    private Node pathToNode(String[] parts) {
        Node parent = fRoot;
        String key = "";
        for (String name : parts) {
            key += "/" + name;
            if (!fNodes.containsKey(key)) {
                fNodes.put(key, new Node(name, parent));
            }
            parent = fNodes.get(key);
        }
        return parent;
    }

    @NotNull
    private Part getPart(@NotNull String path) {
        path = normalizeOpcPath(path);
        if (!fParts.containsKey(path)) {
            throw new IllegalArgumentException("Unknown part path: " + path);
        }
        return fParts.get(path);
    }

    /**
     * Chooses which entry, if any, a written part needs in [Content_Types].xml. For "x.png" with
     * "image/png" (or null, which is inferred from the map), nothing is added. For "x.png" with
     * "text/plain", an Override is added. For a name with no extension, an Override is always
     * added. For a first "x.foo" with type T, a Default for "foo" is added and remembered, a later
     * "y.foo" with T adds nothing, and one with another type gets an Override.
     */
    private void addContentTypeEntry(@NotNull String path, @NotNull String name, @Nullable String contentType) {
        final String fileExtension = FilenameUtils.getExtension(name).toLowerCase(Locale.US);

        if (contentType == null && !fileExtension.isEmpty()) {
            contentType = fDefaultContentTypes.get(fileExtension);
        }

        Object override = null;
        // fAddedDefaults is consulted only for extensions that are not in fDefaultContentTypes.
        final String knownType = fDefaultContentTypes.containsKey(fileExtension)
                ? fDefaultContentTypes.get(fileExtension)
                : fAddedDefaults.get(fileExtension);
        final boolean isDefault = contentType != null && contentType.equals(knownType);
        if (fileExtension.isEmpty() || (knownType != null && !isDefault)) {
            // No extension or does not match default extension for this content type
            // Make an override entry
            final CTOverride ctOverride = new CTOverride();
            ctOverride.setContentType(contentType);
            // Part and rels paths come without a leading slash, while part names in Override
            // entries need one.
            ctOverride.setPartName("/" + path);
            override = ctOverride;

        } else if (!isDefault) {
            final CTDefault ctDefault = new CTDefault();
            ctDefault.setContentType(contentType);
            ctDefault.setExtension(fileExtension);
            override = ctDefault;
            fAddedDefaults.put(fileExtension, contentType);
        }

        if (override != null) {
            fContentTypeXml.getDefaultOrOverride().add(override);
        }
    }

    @NotNull
    private static String normalizeOpcPath(String path) {
        path = path.replace('\\', '/');
        return path.startsWith("/") ? path : "/" + path;
    }

    private static String[] toPathElements(String path) {
        // "/a/b.txt" splits into ["", "a", "b.txt"]. The leading empty element produced by the
        // slash is dropped.
        String[] parts = path.split("\\/");
        return parts[0].isEmpty() ? Arrays.copyOfRange(parts, 1, parts.length) : parts;
    }

    @NotNull
    private static Map<String, String> initMimeTypeMap() {
        final Map<String, String> map = new HashMap<>(30);
        map.put("jpeg", "image/jpeg");
        map.put("png", "image/png");
        map.put("gif", "image/gif");
        map.put("bmp", "image/bmp");
        map.put("svg", "image/svg+xml");
        map.put("c", "text/x-c");
        map.put("cpp", "text/x-c");
        map.put("cxx", "text/x-c");
        map.put("h", "text/x-c");
        map.put("hpp", "text/x-c");
        map.put("cu", "text/x-c");
        map.put("m", "application/vnd.mathworks.matlab.code");
        map.put("mlx", "application/vnd.mathworks.matlab.code");
        map.put("mat", "application/vnd.mathworks.matlab.workspaceData");
        map.put("slx", "application/vnd.mathworks.simulink.model");
        map.put("p", "application/octet-stream");
        map.put("txt", "text/plain");
        map.put("html", "text/html");
        map.put("htm", "text/html");
        map.put("css", "text/css");
        map.put("json", "application/json");
        map.put("js", "application/javascript");
        map.put("xml", "text/xml");
        return map;
    }

    @NotNull
    private static MwCorePropertiesExtension createMwCoreExtensionXml() {
        // Takes the leading run of word characters and dots that is directly followed by a space
        // in the version string. The find result is not checked, so if nothing matches, group()
        // throws IllegalStateException.
        final Matcher matcher = Pattern.compile("^[\\w\\.]+(?= )").matcher(NativeMatlab.GetMatlabVersion());
        matcher.find();
        final String ver = matcher.group();
        final MwCorePropertiesExtension xml = new MwCorePropertiesExtension();
        xml.setMatlabVersion(ver);
        return xml;
    }

    @NotNull
    private static MwcoreProperties createMwCoreProperties() {
        // Takes the first "R" followed by four digits and "a" or "b". As above, when nothing
        // matches, group() throws.
        final Matcher matcher = Pattern.compile("R[\\d]{4}(a|b)").matcher(NativeMatlab.GetMatlabVersion());
        matcher.find();
        final String ver = matcher.group();
        final MwcoreProperties xml = new MwcoreProperties();
        xml.setMatlabRelease(ver);
        xml.setContentType("application/vnd.mathworks.matlab.data-export");
        xml.setContentTypeFriendlyName("MATLAB Data Export File");

        return xml;
    }

    @NotNull
    private static CTCoreProperties createCoreProperties() {
        final ObjectFactory objectFactory = new ObjectFactory();
        final W3CDTF w3cdtf = objectFactory.createW3CDTF();
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(tz);
        w3cdtf.getContent().add(df.format(new Date()));

        final CTCoreProperties ctCoreProperties = new CTCoreProperties();
        ctCoreProperties.setCreated(w3cdtf);
        return ctCoreProperties;
    }

    @NotNull
    private static JAXBContext createJaxbContext(@NotNull String suffix) {
        try {
            // Resolves a JAXB context from the sibling package named by suffix, for example
            // "xopcrel". A new context is built on every call.
            return JAXBContext.newInstance(OpcPackageBuilder.class.getPackage().getName() + "." + suffix);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    private static ContentSource createJaxbSource(@NotNull final JAXBContext jaxbContext, @NotNull final Object obj) {
        // Self-writing source that marshals obj lazily, only when commit writes the part, using a
        // fresh marshaller each time.
        return new ContentSource(true) {
            @Override
            public void write(@NotNull OutputStream outputStream) throws IOException {
                try {
                    jaxbContext.createMarshaller().marshal(obj, outputStream);
                } catch (JAXBException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }


    /**
     * The constructor flag picks the mode. With true, commit calls write with the zip stream
     * positioned at the part's entry; with false, it calls read and copies the returned stream,
     * then closes it. Only the method for the chosen mode needs overriding. A write implementation
     * must not close its stream, since that stream is the zip output itself.
     */
    public abstract static class ContentSource {

        private final boolean fSelfWriting;

        protected ContentSource(boolean selfWriting) {
            fSelfWriting = selfWriting;
        }

        protected final boolean isSelfWriting() {
            return fSelfWriting;
        }

        public void write(@NotNull OutputStream os) throws IOException {
            throw new UnsupportedOperationException("Write must be overriden");
        }

        public InputStream read() throws IOException {
            throw new UnsupportedOperationException("Read must be overriden");
        }
    }

    /**
     * Resolves its target to a Part at construction, so the target's path is fixed when the
     * relationship is created.
     */
    private class Relationship {
        private final String fId;
        private final Part fOwner;
        private final Part fTarget;
        private final String fRelationshipType;

        Relationship(@NotNull String id, @Nullable Part owner, @NotNull String targetPath, @NotNull String relationshipType) {
            this(id, owner, getPart(targetPath), relationshipType);
        }

        Relationship(@NotNull String id, @Nullable Part owner, @NotNull Part target, @NotNull String relationshipType) {
            // The id is always non-null by this point, so this call only re-registers it in
            // fRelationshipIds.
            fId = generateRelationshipId(id);
            fOwner = owner;
            fTarget = target;
            fRelationshipType = relationshipType;
        }

        CTRelationship toXmlRelationship() {
            final CTRelationship relationship = new CTRelationship();
            relationship.setId(fId);
            // Targets are written as absolute package paths, with a slash in front of the node
            // path.
            relationship.setTarget("/" + fTarget.getPath());
            relationship.setType(fRelationshipType);
            relationship.setTargetMode(STTargetMode.INTERNAL);
            return relationship;
        }
    }

    /**
     * Folder element of the package tree. It holds children in insertion order, and committing it
     * only recurses into them.
     */
    private class Node {

        private final String fName;
        private final Node fParent;
        private final List<Node> fChildren;

        public Node(String name, Node parent) {
            fName = name;
            fParent = parent;
            fChildren = new LinkedList<>();
            if (fParent != null) {
                fParent.addChild(this);
            }
        }

        /**
         * Produces the slash-free zip entry name. The root gives "", a child of the root gives
         * "a", and a deeper node gives "a/b.txt".
         */
        String getPath() {
            final String parentPath = isRoot() ? "" : getParent().getPath();
            return !parentPath.isEmpty()
                    ? parentPath + "/" + getName()
                    : getName();
        }

        String getName() {
            return fName;
        }

        Node getParent() {
            return fParent;
        }

        boolean isRoot() {
            return fParent == null;
        }

        List<Node> getChildren() {
            return fChildren;
        }

        void commit(@NotNull ZipOutputStream zos) throws IOException {
            for (Node child : getChildren()) {
                child.commit(zos);
            }
        }

        private void addChild(@NotNull Node node) {
            fChildren.add(node);
        }
    }

    /**
     * Node that may carry data and outgoing relationships. The root is a Part, which is how
     * package-level relationships are stored.
     */
    public final class Part extends Node {
        private String fContentType;
        private ContentSource fContentSource;
        private final List<Relationship> fRelationships;

        Part(String name, Node parent) {
            super(name, parent);
            fRelationships = new LinkedList<>();
        }

        public void setContentSource(@NotNull ContentSource contentSource, @Nullable String contentType) {
            fContentSource = contentSource;
            fContentType = contentType;
        }

        public String getContentType() {
            return fContentType;
        }

        void addInternalRelationship(@NotNull String targetPath, @NotNull String type, @Nullable String id) {
            fRelationships.add(new Relationship(id, this, targetPath, type));
        }

        @Override
        void commit(@NotNull ZipOutputStream zos) throws IOException {
            // Order within a part: its rels entry, then its own data, then its children.
            writeRelationships(zos);
            if (fContentSource != null) {
                if (fContentSource.isSelfWriting()) {
                    ZipEntry zipEntry = new ZipEntry(getPath());
                    zos.putNextEntry(zipEntry);
                    fContentSource.write(zos);
                    zos.closeEntry();
                    addContentTypeEntry(getPath(), getName(), getContentType());
                } else {
                    // The returned stream is closed by try-with-resources even if copying fails.
                    try (InputStream is = fContentSource.read()) {
                        ZipEntry zipEntry = new ZipEntry(getPath());
                        zos.putNextEntry(zipEntry);
                        IOUtils.copy(is, zos);
                        zos.closeEntry();
                        addContentTypeEntry(getPath(), getName(), getContentType());
                    }
                }
            }
            super.commit(zos);
        }

        private void writeRelationships(@NotNull ZipOutputStream zos) throws IOException {
            if (fRelationships.isEmpty()) {
                return;
            }

            final CTRelationships ctRels = new CTRelationships();
            for (Relationship relationship : fRelationships) {
                ctRels.getRelationship().add(relationship.toXmlRelationship());
            }

            // The rels file sits in a "_rels" folder beside the part. Part "a/b.txt" gives
            // "a/_rels/b.txt.rels", a top-level "x.xml" gives "_rels/x.xml.rels", and the root
            // gives "_rels/.rels".
            String path = !isRoot()
                    ? getParent().getPath()
                    : getPath();

            path = path.isEmpty() ? path : path + "/";
            final String name = (isRoot() ? "" : getName()) + ".rels";
            path += "_rels" + "/" + name;
            // The "rels" extension is not in the default map, so the first rels file adds a
            // Default for it and later ones add nothing.
            addContentTypeEntry(path, name, "application/vnd.openxmlformats-package.relationships+xml");
            zos.putNextEntry(new ZipEntry(path));
            try {
                // Uses the marshaller set up in commit, so this only works during a commit.
                fRelMarshaller.marshal(ctRels, zos);
            } catch (JAXBException e) {
                throw new IllegalStateException(e);
            }
            zos.closeEntry();
        }

    }
}
