/*
 * Stores and reads project entry points and entry point groups as nodes in the project metadata
 * store, under the two roots supplied by the metadata path manager. Each entry point sits at a
 * path whose leaf location is its UUID and holds attributes for its project-relative file, type,
 * name, visibility, base64 PNG icon and optional group UUID, plus child Extension nodes with
 * name/value pairs. Reading builds the group objects first, so each entry point can be linked to
 * its group by UUID. Writing turns the file into a cross-platform relative path and sends one
 * complete node to the store. Public methods hold the metadata manager's read or write lock for
 * the whole operation, and the helpers they call take a lock again inside it.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.cmlinkutils.icon.IconUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.FileNotInProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.xml.bind.DatatypeConverter;

/**
 * @see com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager
 */
public class EntryPointManagerBase implements EntryPointManager {
    /**
     * Attribute and node names used in the metadata store. GROUP_NAME and PROJECT_ENTRY_POINT_NAME
     * share the key Name: one is used on group nodes, the other on entry point nodes and Extension
     * child nodes.
     */
    private static final String PROJECT_ENTRY_POINT_ENTRY = "EntryPoint";
    private static final String GROUP_NAME = "Name";
    private static final String GROUP_UUID = "GroupUUID";
    private static final String PROJECT_ENTRY_POINT_TYPE = "Type";
    private static final String PROJECT_ENTRY_POINT_FILE = "File";
    private static final String PROJECT_ENTRY_POINT_NAME = "Name";
    private static final String PROJECT_ENTRY_POINT_VALUE = "Value";
    private static final String PROJECT_ENTRY_POINT_VISIBLE = "Visible";
    private static final String PROJECT_ENTRY_POINT_EXTENSION = "Extension";
    private static final String ICON = "Icon";

    /**
     * decode accepts only images of exactly this size, so an icon of any other size is stored but
     * reads back as no icon.
     */
    public static final int ICON_WIDTH = 16;
    public static final int ICON_HEIGHT = 16;

    private final ProjectMetadataManagerSet fProjectMetadataManagerSet;
    private final MetadataManager fMetadataManager;
    private final MetadataPathManager fPathManager;
    /**
     * Base for the relative paths written to and compared with the File attribute.
     */
    private final File fProjectRoot;

    /**
     * Caches the metadata manager and path manager from the set; every lock this class takes comes
     * from that metadata manager.
     */
    EntryPointManagerBase(ProjectMetadataManagerSet metadataManagerSet,
                          File projectRoot) {
        fProjectMetadataManagerSet = metadataManagerSet;
        fProjectRoot = projectRoot;

        fMetadataManager = metadataManagerSet.getMetadataManager();
        fPathManager = metadataManagerSet.getMetadataPathManager();
    }

    /**
     * Rejects a file outside the project with FileNotInProjectException before anything is
     * written, under the write lock; makeEntryPoint then takes the same write lock again inside
     * it.
     */
    @Override
    public void setEntryPoint(EntryPoint entryPoint) throws ProjectException {
        Lock lock = getWriteLock();

        lock.lock();
        try {
            File fileDefinedByEntryPoint = entryPoint.getFile();

            if (!isFileInProject(fileDefinedByEntryPoint)) {
                throw new FileNotInProjectException(fileDefinedByEntryPoint);
            }

            makeEntryPoint(entryPoint);
        } finally {
            lock.unlock();
        }
    }

    private Lock getReadLock() {
        return fMetadataManager.getReadLock();
    }

    private Lock getWriteLock() {
        return fMetadataManager.getWriteLock();
    }

    @Override
    public EntryPoint getEntryPoint(File file) throws ProjectException {
        throw new UnsupportedOperationException(
                "The base entry point manager doesn't provide this method.");
    }

    @Override
    public Collection<EntryPoint> getEntryPoints() throws ProjectException {
        Lock lock = getReadLock();

        lock.lock();
        try {
            // Groups are indexed by UUID first, so an entry point's GroupUUID attribute resolves
            // to a group object; a missing or unknown group UUID resolves to null, which makes the
            // entry point ungrouped.
            Map<String, EntryPointGroup> map = new HashMap<String, EntryPointGroup>();

            for (EntryPointGroup group : getEntryPointGroups()) {
                map.put(group.getUUID(), group);
            }

            Collection<MetadataPath> paths = getAllEntryPointPaths();
            Collection<EntryPoint> result = new ArrayList<EntryPoint>();

            for (MetadataPath path : paths) {
                EntryPoint point = getEntryPointAtPath(path, map);

                // Entry points whose file is no longer in the project come back as null and are
                // left out of the result.
                if (point != null) {
                    result.add(point);
                }
            }

            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds one entry point from the attributes stored at path. The UUID comes from the path's
     * leaf location, not from an attribute, and a missing Name falls back to a default derived
     * from the file.
     */
    private EntryPoint getEntryPointAtPath(MetadataPath path,
                                           Map<String, EntryPointGroup> groupIDs) throws ProjectException {
        MetadataNode pathAttributes = fMetadataManager.get(path);
        String relativePath = pathAttributes.get(PROJECT_ENTRY_POINT_FILE);
        String typeString = pathAttributes.get(PROJECT_ENTRY_POINT_TYPE);

        File file = fProjectMetadataManagerSet.getFileFromPathRelativeToProjectRoot(relativePath);
        EntryPointType type = EntryPointType.getFromName(typeString);

        String uuid = getUUIDFor(path);
        String groupUUID = pathAttributes.get(GROUP_UUID);
        String name = pathAttributes.get(PROJECT_ENTRY_POINT_NAME);
        if (name == null) {
            name = EntryPointDefinition.getDefaultName(file);
        }

        // This check runs after the stored path is resolved to a file, so an entry point recorded
        // for a file that left the project is skipped rather than returned.
        if (!isFileInProject(file)) {
            return null;
        }

        // A missing, unreadable or wrongly sized icon becomes null instead of failing the whole
        // read.
        Icon icon = decode(pathAttributes.get(ICON));

        String visibleString = pathAttributes.get(PROJECT_ENTRY_POINT_VISIBLE);
        Map<String, String> extensionData = getExtensionData(pathAttributes);

        boolean visible;
        if (visibleString == null) {
            // Without a visible attribute, everything except batch jobs is visible.
            visible = (type != EntryPointType.BATCH_JOB);
        } else {
            visible = BooleanMapUtil.convert(visibleString);
        }

        // Extension data and the group come from separate lookups; the map built by
        // getExtensionData is handed over as is.
        return new EntryPointBase(file, type, name, uuid, groupIDs.get(groupUUID),
                icon, visible, extensionData);
    }

    /**
     * Gathers the child nodes named Extension into a key-to-value map and ignores any other
     * children. A later node with the same Name overwrites an earlier one: children (Name=a,
     * Value=1) and (Name=a, Value=2) give {a=2}.
     */
    private static Map<String, String> getExtensionData(MetadataNode pathAttributes) {
        Map<String, String> extensionData = new HashMap<String, String>();

        Collection<MetadataNode> extensions =
                ListTransformer.transform(pathAttributes.getChildNodes(), new SafeListFilter<MetadataNode>() {
                    @Override
                    public boolean accept(MetadataNode entry) {
                        return entry.getName().equals(PROJECT_ENTRY_POINT_EXTENSION);
                    }
                });

        for (MetadataNode extension : extensions) {
            String key = extension.get(PROJECT_ENTRY_POINT_NAME);
            String value = extension.get(PROJECT_ENTRY_POINT_VALUE);

            extensionData.put(key, value);
        }

        return extensionData;
    }

    /**
     * Reverse of getEntryPointPathForUUID, which puts the UUID in the leaf location of an
     * EntryPoint node.
     */
    private static String getUUIDFor(MetadataPath path) {
        return path.getLeaf().getLocation();
    }

    /**
     * Returns an empty list when the entry points root has never been defined, so callers can loop
     * over the result without checking for that case.
     */
    private Collection<MetadataPath> getAllEntryPointPaths() throws ProjectException {
        MetadataPath root = fPathManager.getEntryPointsRoot();
        Lock lock = getReadLock();

        lock.lock();
        try {
            if (!fMetadataManager.isPathDefined(root)) {
                return new ArrayList<MetadataPath>();
            }
            return fMetadataManager.getChildLocations(root);
        } finally {
            lock.unlock();
        }
    }

    private boolean isFileInProject(File file) throws ProjectException {
        return fProjectMetadataManagerSet.isFileInProject(file);
    }

    @Override
    public void removeEntryPoint(File file) throws ProjectException {
        Lock lock = getWriteLock();

        lock.lock();
        try {
            if (!isFileInProject(file)) {
                throw new CoreProjectException("exception.file.notInProject", file);
            }

            final String relativePath;

            // Stored File values use the cross-platform relative form, so the target is converted
            // the same way before the comparison. An IOException from getRelativePath is rethrown
            // as CoreProjectException.
            relativePath = FileUtil.getRelativePath(fProjectRoot, file);
            String targetRelativePath = makeRelativePathCrossPlatform(relativePath);

            Collection<MetadataPath> paths = getAllEntryPointPaths();
            Collection<MetadataPath> pathsToRemove = new ArrayList<MetadataPath>();

            // Collect the matching paths first, then remove them together.
            for (MetadataPath path : paths) {
                // Every stored entry point whose File attribute matches is collected, so several
                // nodes recorded for one file are all removed. The stored value is compared
                // exactly as stored, without the conversion that findUUIDForEntryPointFile applies
                // to it.
                String currentRelativePath = fMetadataManager.get(path)
                        .get(PROJECT_ENTRY_POINT_FILE);
                if (currentRelativePath.equals(targetRelativePath)) {
                    pathsToRemove.add(path);
                }
            }

            if (!pathsToRemove.isEmpty()) {
                fMetadataManager.remove(pathsToRemove);
            }
        } catch (IOException e) {
            throw new CoreProjectException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every relative path this class writes or compares goes through this conversion, so stored
     * and computed values share one form.
     */
    private static String makeRelativePathCrossPlatform(String absolutePath) {
        return FileUtil.makeRelativePathCrossPlatform(absolutePath);
    }

    /**
     * Returns the UUID of the first stored entry point whose File attribute, after conversion,
     * equals the converted path of file, or null if none matches. makeEntryPoint treats null as a
     * new entry point.
     */
    private String findUUIDForEntryPointFile(File file) throws ProjectException {
        String fileRelativePath;

        try {
            fileRelativePath = FileUtil.getRelativePath(fProjectRoot, file);
            fileRelativePath = makeRelativePathCrossPlatform(fileRelativePath);
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }

        for (MetadataPath path : getAllEntryPointPaths()) {
            MetadataNode entryPointMetadata = fMetadataManager.get(path);
            String pathRelativePath = makeRelativePathCrossPlatform(
                    entryPointMetadata.get(PROJECT_ENTRY_POINT_FILE));

            if (fileRelativePath.equals(pathRelativePath)) {
                return getUUIDFor(path);
            }
        }

        return null;
    }

    /**
     * Builds the path entry points root / EntryPoint(uuid), the layout that getUUIDFor reads back.
     */
    private MetadataPath getEntryPointPathForUUID(String uuid) {
        return new MetadataPathBuilder()
                .add(fPathManager.getEntryPointsRoot())
                .add(PROJECT_ENTRY_POINT_ENTRY, uuid)
                .build();
    }

    /**
     * Chooses the UUID in this order: an explicit UUID on the point, then the UUID of an entry
     * point already stored for the same file, and only then a newly generated one. So setting an
     * entry point again for the same file without a UUID overwrites the existing node instead of
     * adding a second node.
     */
    private void makeEntryPoint(EntryPoint point) throws ProjectException {
        Lock lock = getWriteLock();

        lock.lock();
        try {
            String uuid = point.getUUID();
            File file = point.getFile();

            if (uuid == null) {
                uuid = findUUIDForEntryPointFile(file);

                if (uuid == null) {
                    // No entry point matches this file, and a UUID wasn't specified.
                    // Generate one.
                    EntryPointDefinition definition;
                    definition = new EntryPointDefinition(point);
                    uuid = definition.generateUUIDIfNotSpecified().getUUID();
                }
            }

            MetadataPath path = getEntryPointPathForUUID(uuid);
            // The node is built from scratch, so nothing from a previously stored node at this
            // path is copied into it.
            MetadataNode pathAttributes = new MetadataNodeSpecification("Info");
            String fileRelativePath = FileUtil.getRelativePath(fProjectRoot, file);
            fileRelativePath = makeRelativePathCrossPlatform(fileRelativePath);
            pathAttributes.put(PROJECT_ENTRY_POINT_FILE, fileRelativePath);
            pathAttributes.put(PROJECT_ENTRY_POINT_TYPE, point.getType().getName());
            pathAttributes.put(PROJECT_ENTRY_POINT_NAME, point.getName());
            pathAttributes.put(PROJECT_ENTRY_POINT_VISIBLE, BooleanMapUtil.convert(point.isVisible()));
            pathAttributes.put(ICON, encode(point.getIcon()));

            if (point.getGroup() != null) {
                pathAttributes.put(GROUP_UUID, point.getGroup().getUUID());
            } else {
                pathAttributes.put(GROUP_UUID, null);
            }

            copyExtensionDataTo(pathAttributes, point);

            // All attributes reach the store in one set call with a single-entry change map.
            Map<MetadataPath, MetadataNode> changes = new HashMap<MetadataPath, MetadataNode>();
            changes.put(path, pathAttributes);

            fMetadataManager.set(changes);
        } catch (IOException e) {
            throw new CoreProjectException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds one Extension child per key, holding Name and Value, in the layout getExtensionData
     * reads back.
     */
    private void copyExtensionDataTo(MetadataNode parent, EntryPoint sourcePoint) throws ProjectException {
        for (String key : sourcePoint.getExtensionKeys()) {
            MetadataNode extension = parent.createChildNode(PROJECT_ENTRY_POINT_EXTENSION);

            extension.put(PROJECT_ENTRY_POINT_NAME, key);
            extension.put(PROJECT_ENTRY_POINT_VALUE, sourcePoint.getExtensionData(key));
        }
    }

    /**
     * Encode the specified icon in base64 png.
     *
     * @param icon the icon to encode.
     * @return The encoded image data, an empty string if the icon is null, or null if the encoding failed.
     */
    public static String encode(Icon icon) {
        if (icon == null) {
            return "";
        }

        // The icon is first painted into a BufferedImage, so any Icon implementation can be
        // written out as PNG.
        BufferedImage image = IconUtil.paintIcon(icon);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            ImageIO.write(image, "png", out);
            out.flush();
        } catch (IOException e) {
            ProjectExceptionHandler.logException(e);
            return null;
        }

        // The PNG bytes are turned into base64 text so the icon can be kept as a string attribute.
        return DatatypeConverter.printBase64Binary(out.toByteArray());
    }

    /**
     * Decode an icon in base64 into a Java icon object.
     *
     * @param icon the icon as encoded in base64.
     * @return the icon, or null if either the decode or the parse failed.
     */
    public static Icon decode(String icon) {
        if ((icon == null) || icon.isEmpty()) {
            return null;
        }

        try {
            ByteArrayInputStream in =
                    new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(icon));
            BufferedImage image = ImageIO.read(in);

            // ImageIO.read returns null when no installed reader recognises the bytes.
            if (image == null) {
                return null;
            }

            image.flush();
            ImageIcon imageIcon = new ImageIcon(image);

            // Only images of exactly ICON_WIDTH by ICON_HEIGHT are accepted; a valid 32 by 32 PNG
            // decodes to null.
            if ((imageIcon.getIconWidth() != ICON_WIDTH) || (imageIcon.getIconHeight() != ICON_HEIGHT)) {
                return null;
            }

            return imageIcon;
        } catch (IOException e) {
            // IOException and ArrayIndexOutOfBoundsException give null without logging; any other
            // exception is logged first.
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (Exception e) {
            // If an unexpected exception occurs, then catch it and log it, but don't stop processing.
            ProjectExceptionHandler.logException(e);

            return null;
        }
    }

    /**
     * Returns an empty collection when the groups root is undefined; otherwise only the children
     * whose leaf type is EntryPointGroup become groups.
     */
    @Override
    public Collection<EntryPointGroup> getEntryPointGroups() throws ProjectException {
        Lock lock = getReadLock();

        lock.lock();
        try {
            Collection<EntryPointGroup> result = new ArrayList<EntryPointGroup>();
            MetadataPath root = fPathManager.getEntryPointGroupsRoot();

            if (fMetadataManager.isPathDefined(root)) {
                addGroupsDefinedAtPathToCollection(root, result);
            }

            return result;
        } finally {
            lock.unlock();
        }
    }

    private void addGroupsDefinedAtPathToCollection(MetadataPath root,
                                                    Collection<EntryPointGroup> result) throws ProjectException {
        Collection<MetadataPath> paths = fMetadataManager.getChildLocations(root);

        for (MetadataPath path : paths) {
            EntryPointGroup group = extractGroup(path);

            if (group != null) {
                result.add(group);
            }
        }
    }

    /**
     * Returns null for any child of the groups root whose leaf type is not EntryPointGroup; for
     * the others, the UUID is the leaf location and the name is the Name attribute.
     */
    private EntryPointGroup extractGroup(MetadataPath path) throws ProjectException {
        if (!path.getLeaf().getType().equals("EntryPointGroup")) {
            return null;
        }

        String uuid = path.getLeaf().getLocation();
        String name = fMetadataManager.get(path).get(GROUP_NAME);

        return new EntryPointGroupBase(uuid, name);
    }

    /**
     * Removes the first group node whose UUID equals the given group's and then stops. Entry
     * points that pointed at it keep their GroupUUID attribute, which then matches no group, so
     * getEntryPoints returns them ungrouped.
     */
    @Override
    public void deleteEntryPointGroup(EntryPointGroup group) throws ProjectException {
        Lock lock = getWriteLock();

        lock.lock();
        try {
            MetadataPath root = fPathManager.getEntryPointGroupsRoot();

            for (MetadataPath path : fMetadataManager.getChildLocations(root)) {
                EntryPointGroup definedGroup = extractGroup(path);

                if ((definedGroup != null) && definedGroup.getUUID().equals(group.getUUID())) {
                    Set<MetadataPath> paths = Collections.singleton(path);

                    fMetadataManager.remove(paths);
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Renaming a group to its current name does nothing. Any other name already used by a group,
     * or the reserved no-group label, throws GroupNameAlreadyInUseException before the store is
     * touched.
     */
    @Override
    public void renameEntryPointGroup(EntryPointGroup group, String newName) throws ProjectException {
        Lock lock = getWriteLock();

        lock.lock();
        try {
            if (doesGroupHaveName(group.getUUID(), newName)) {
                return;
            }

            assertEntryPointNotDefinedByName(newName);

            MetadataPath path = fPathManager.getEntryPointGroupPath(group.getUUID());

            if (!fMetadataManager.isDataDefinedAtPath(path)) {
                throw new CoreProjectException("");
            }

            // The stored node is fetched, changed and written back, so the group's other
            // attributes are kept.
            MetadataNode pathAttributes = fMetadataManager.get(path);

            pathAttributes.put(GROUP_NAME, newName);

            Map<MetadataPath, MetadataNode> dataToSet = ProjectMetadataManagerSet.createSingleChangeMap(path, pathAttributes);

            fMetadataManager.set(dataToSet);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns false for a null UUID, so the rename never takes the early return in that case.
     */
    private boolean doesGroupHaveName(String uuid, String name) throws ProjectException {
        if (uuid == null) {
            return false;
        }

        for (EntryPointGroup group : getEntryPointGroups()) {
            if (group.getUUID().equals(uuid) && group.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Name and UUID clashes are checked before a UUID is generated, so a generated UUID is never
     * checked against existing groups.
     */
    @Override
    public void createEntryPointGroup(EntryPointGroupDefinition definition) throws ProjectException {
        Lock lock = getWriteLock();

        lock.lock();
        try {
            assertEntryPointNotDefined(definition);

            definition.generateUUIDIfNotSet();

            String uuid = definition.getUUID();
            MetadataPath path = fPathManager.getEntryPointGroupPath(uuid);
            MetadataNode pathAttributes = new MetadataNodeSpecification("Info");

            pathAttributes.put(GROUP_NAME, definition.getName());

            Map<MetadataPath, MetadataNode> dataToSet = new HashMap<MetadataPath, MetadataNode>();
            dataToSet.put(path, pathAttributes);
            fMetadataManager.set(dataToSet);
        } finally {
            lock.unlock();
        }
    }

    private void assertEntryPointNotDefined(EntryPointGroupDefinition definition) throws ProjectException {
        assertEntryPointNotDefinedByName(definition.getName());

        String uuid = definition.getUUID();
        if (uuid != null) {
            assertEntryPointNotDefinedByUUID(uuid);
        }
    }

    /**
     * The match is exact and case-sensitive. The localized label shown for entry points with no
     * group is reserved too, so no group can take that name.
     */
    private void assertEntryPointNotDefinedByName(String name) throws ProjectException {
        if (name.equals(SlProjectResources.getString("Tab.SimulinkProjectShortcuts.NoGroupName"))) {
            throw new GroupNameAlreadyInUseException(name);
        }

        for (EntryPointGroup existingGroup : getEntryPointGroups()) {
            if (existingGroup.getName().equals(name)) {
                throw new GroupNameAlreadyInUseException(name);
            }
        }
    }

    /**
     * Carries the resource key for the group-exists message together with the rejected name.
     */
    private static class GroupNameAlreadyInUseException extends CoreProjectException {
        GroupNameAlreadyInUseException(String name) {
            super("entryPoint.exception.groupExists", name);
        }
    }

    private void assertEntryPointNotDefinedByUUID(String groupUUID) throws ProjectException {
        for (EntryPointGroup group : getEntryPointGroups()) {
            if (group.getUUID().equals(groupUUID)) {
                throw new CoreProjectException("entryPoint.exception.groupUUIDExists",
                        groupUUID);
            }
        }
    }

    /**
     * Snapshot of one stored entry point as read by getEntryPointAtPath. The extension map is kept
     * as passed in, and getExtensionKeys returns that map's key set view.
     */
    private static class EntryPointBase implements EntryPoint {
        private final String fName;
        private final EntryPointType fType;
        private final File fFile;
        private final String fUuid;
        private final EntryPointGroup fEntryPointGroup;
        private final Icon fIcon;
        private final boolean fVisible;
        private final Map<String, String> fExtensionData;

        EntryPointBase(File file,
                       EntryPointType entryPointType,
                       String entryPointName,
                       String uuid,
                       EntryPointGroup group,
                       Icon icon,
                       boolean visible,
                       Map<String, String> extensionData) {
            fFile = file;
            fName = entryPointName;
            fType = entryPointType;
            fUuid = uuid;
            fEntryPointGroup = group;
            fIcon = icon;
            fVisible = visible;
            fExtensionData = extensionData;
        }

        @Override
        public EntryPointType getType() {
            return fType;
        }

        @Override
        public String getName() {
            return fName;
        }

        @Override
        public File getFile() {
            return fFile;
        }

        @Override
        public String getUUID() {
            return fUuid;
        }

        @Override
        public EntryPointGroup getGroup() {
            return fEntryPointGroup;
        }

        @Override
        public boolean isVisible() {
            return fVisible;
        }

        @Override
        public Icon getIcon() {
            return fIcon;
        }

        @Override
        public String getExtensionData(String key) {
            return fExtensionData.get(key);
        }

        @Override
        public Collection<String> getExtensionKeys() {
            return fExtensionData.keySet();
        }
    }

    /**
     * Equality and hashCode use only the UUID, so two groups with the same UUID but different
     * names are equal; toString returns the name.
     */
    private static class EntryPointGroupBase implements EntryPointGroup {
        private final String fUuid;
        private final String fName;

        EntryPointGroupBase(String uuid, String name) {
            fUuid = uuid;
            fName = name;
        }

        @Override
        public String getName() {
            return fName;
        }

        @Override
        public String toString() {
            return fName;
        }

        @Override
        public String getUUID() {
            return fUuid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;

            EntryPointGroupBase that = (EntryPointGroupBase) o;

            return (fUuid != null) ? fUuid.equals(that.fUuid) : (that.fUuid == null);
        }

        @Override
        public int hashCode() {
            return (fUuid != null) ? fUuid.hashCode() : 0;
        }
    }
}
