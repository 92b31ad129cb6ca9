/*
 * Chooses the icon for each node of the snapshot difference tree through a chain of handlers, each
 * bound to one node class. Top-level group nodes get a fixed icon. Change nodes get a status icon
 * for added, deleted, modified or unknown, joined with an icon for the kind of item, such as a
 * file, folder, label, shortcut or reference. All status icons come from two shared helpers that
 * map a change type, or a missing change, to a source-control status icon. One file icon provider
 * is built per producer and shared by the handlers that show file icons.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.FixedTypedNodeIconHandler;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.HandlerBasedIconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler.TypedNodeIconHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.FileChangeIconFactory;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileChangePropertyHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileDiffPathHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FilesRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.InitializationDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.ShutdownDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.StartupDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.CategoryDefinitionNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.CategoryDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.LabelDefinitionNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path.PathLeafNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path.PathRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference.ReferenceDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference.ReferencesRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut.ShortcutDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut.ShortcutDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder.WorkingFolderDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder.WorkingFolderDiffRootNode;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.reference.changetypes.ReferenceChange;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.io.File;

import javax.swing.Icon;

class ProjectDiffTreeIconProducer extends HandlerBasedIconProducer {

    /**
     * Registers one handler per node class. The root nodes map to fixed icons, and the startup,
     * shutdown and working folder roots all share the startup file icon.
     */
    public static ProjectDiffTreeIconProducer newInstance() {
        // Created once and passed to both the file path handler and the initialization file
        // handler.
        final FileIconProvider iconProvider = new ExplorerFileIconProvider();

        HandlerBasedIconProducer iconProducer = new ProjectDiffTreeIconProducer()
                .addHandler(new FixedTypedNodeIconHandler<>(PathRootNode.class, IconEnumerationUtils.getIcon("set_path_ts_16")))
                .addHandler(new FixedTypedNodeIconHandler<>(FilesRootNode.class, SlProjectIcons.getIcon("icon.tree.node.file.management")))
                .addHandler(new FixedTypedNodeIconHandler<>(CategoryDiffRootNode.class, SlProjectIcons.getIcon("icon.tree.node.file.labels")))
                .addHandler(new FixedTypedNodeIconHandler<>(ReferencesRootNode.class, SlProjectIcons.getIcon("icon.reference.absolute")))
                .addHandler(new FixedTypedNodeIconHandler<>(ShortcutDiffRootNode.class, SlProjectIcons.getIcon("icon.entryPointGroup")))
                .addHandler(new FixedTypedNodeIconHandler<>(StartupDiffRootNode.class, SlProjectIcons.getIcon("icon.startup.file")))
                .addHandler(new FixedTypedNodeIconHandler<>(ShutdownDiffRootNode.class, SlProjectIcons.getIcon("icon.startup.file")))
                .addHandler(new FixedTypedNodeIconHandler<>(WorkingFolderDiffRootNode.class, SlProjectIcons.getIcon("icon.startup.file")))

                .addHandler(new FileDiffPathIconHandler(iconProvider))
                .addHandler(new PathDiffIconHandler())

                .addHandler(new CategoryDefinitionNodeIconHandler())
                .addHandler(new LabelDefinitionNodeIconHandler())
                .addHandler(new LabelDiffNodeHandler())

                .addHandler(new ShortcutDiffNodeIconHanler())

                .addHandler(new InitFileIconHandler(iconProvider))

                .addHandler(new WorkingFolderIconHandler())

                .addHandler(new FileChangePropertyHierarchicalNodeIconHandler());

        // The chain was started on a new ProjectDiffTreeIconProducer, so the cast holds as long as
        // addHandler returns the producer it was called on.
        return (ProjectDiffTreeIconProducer) iconProducer;
    }

    /**
     * Icon for a property node of a file change. The status comes straight from the change type,
     * and a second icon is appended only when the file change icon factory has one for this
     * change.
     */
    private static class FileChangePropertyHierarchicalNodeIconHandler extends TypedNodeIconHandler<FileChangePropertyHierarchicalNode> {

        private final FileChangeIconFactory fFileChangeIconFactory = new FileChangeIconFactory();

        private FileChangePropertyHierarchicalNodeIconHandler() {
            super(FileChangePropertyHierarchicalNode.class);
        }

        @Override
        public Icon transform(FileChangePropertyHierarchicalNode node) {
            // The change must not be null here, since getChangeType is called on it without a
            // check; only a null type is handled, and it gives the unknown icon.
            ProjectChange change = node.getContents();
            Icon changeIcon = getChangedIcon(change.getChangeType());
            Icon fileChangeIcon = fFileChangeIconFactory.getIconFor(change);
            // With no factory icon, the node shows the status icon alone.
            if (fileChangeIcon != null) {
                changeIcon = new IconConcatonator().addIcon(changeIcon).addIcon(fileChangeIcon).generate();
            }
            return changeIcon;
        }
    }

    /**
     * Icon for an initialization file change: the status icon followed by the icon the file
     * provider gives for the path of the active initialization file.
     */
    private static class InitFileIconHandler extends TypedNodeIconHandler<InitializationDiffNode> {

        private final FileIconProvider fFileIconProvider;

        private InitFileIconHandler(FileIconProvider iconProvider) {
            super(InitializationDiffNode.class);
            fFileIconProvider = iconProvider;
        }

        @Override
        public Icon transform(InitializationDiffNode node) {
            Icon projectChangeIcon = getProjectChangedIcon(node.getChange());
            // This reads node.getChange() directly, so the node must hold a change with an active
            // initialization file, even though the status helper above tolerates a null change.
            Icon fileIcon = fFileIconProvider.getIcon(new File(node.getChange().getActiveInitializationFile().getFilePath()));

            return new IconConcatonator().addIcon(projectChangeIcon).addIcon(fileIcon).generate();
        }
    }

    /**
     * Icon for a shortcut change: the status icon followed by the fixed entry point icon.
     */
    private static class ShortcutDiffNodeIconHanler extends TypedNodeIconHandler<ShortcutDiffNode> {

        private ShortcutDiffNodeIconHanler() {
            super(ShortcutDiffNode.class);
        }

        @Override
        public Icon transform(ShortcutDiffNode node) {
            Icon changeIcon = getProjectChangedIcon(node.getChange());

            return new IconConcatonator().addIcon(changeIcon).addIcon(SlProjectIcons.getIcon("icon.tree.node.file.entryPoint")).generate();
        }
    }

    /**
     * Handles ReferenceDiffNode nodes: the status icon of the reference change followed by a
     * relative or absolute reference icon.
     */
    private static class LabelDiffNodeHandler extends TypedNodeIconHandler<ReferenceDiffNode> {

        private LabelDiffNodeHandler() {
            super(ReferenceDiffNode.class);
        }

        @Override
        public Icon transform(ReferenceDiffNode node) {
            ReferenceChange change = node.getChange();
            ProjectReference projectRef = change.getActiveReference();

            Icon changeIcon = getProjectChangedIcon(change);

            String iconName;
            // Only a reference whose type equals exactly "Relative" gets the relative icon; any
            // other type, including a different letter case, falls back to the absolute icon.
            if (projectRef.getType().equals("Relative")) {
                iconName = "icon.reference.relative";
            } else {
                iconName = "icon.reference.absolute";
            }

            return new IconConcatonator().addIcon(changeIcon).addIcon(SlProjectIcons.getIcon(iconName)).generate();
        }
    }

    /**
     * Icon for a label definition change: the status icon plus the file metadata label icon.
     */
    private static class LabelDefinitionNodeIconHandler extends TypedNodeIconHandler<LabelDefinitionNode> {

        private LabelDefinitionNodeIconHandler() {
            super(LabelDefinitionNode.class);
        }

        @Override
        public Icon transform(LabelDefinitionNode node) {
            Icon changeIcon = getProjectChangedIcon(node.getChange());

            return new IconConcatonator().addIcon(changeIcon).addIcon(SlProjectIcons.getIcon("icon.fileMetadataLabel")).generate();
        }
    }

    /**
     * Icon for a category definition change: the status icon plus the same labels icon that the
     * category root node uses.
     */
    private static class CategoryDefinitionNodeIconHandler extends TypedNodeIconHandler<CategoryDefinitionNode> {

        private CategoryDefinitionNodeIconHandler() {
            super(CategoryDefinitionNode.class);
        }

        @Override
        public Icon transform(CategoryDefinitionNode node) {
            Icon changeIcon = getProjectChangedIcon(node.getChange());

            return new IconConcatonator().addIcon(changeIcon).addIcon(SlProjectIcons.getIcon("icon.tree.node.file.labels")).generate();
        }
    }

    /**
     * Path entries show only their status icon, taken from the node's file content change; a
     * missing change shows the unknown icon.
     */
    private static class PathDiffIconHandler extends TypedNodeIconHandler<PathLeafNode> {

        private PathDiffIconHandler() {
            super(PathLeafNode.class);
        }

        @Override
        public Icon transform(PathLeafNode node) {
            Icon changeIcon = getProjectChangedIcon(node.getFileContentChange());
            return changeIcon;
        }
    }

    /**
     * Working folder changes likewise show only their status icon.
     */
    private static class WorkingFolderIconHandler extends TypedNodeIconHandler<WorkingFolderDiffNode> {

        private WorkingFolderIconHandler() {
            super(WorkingFolderDiffNode.class);
        }

        @Override
        public Icon transform(WorkingFolderDiffNode node) {
            Icon changeIcon = getProjectChangedIcon(node.getChange());

            return changeIcon;
        }
    }

    /**
     * Icon for file and folder nodes: the status icon first, then a closed folder icon for a
     * directory or the provider's icon for a file.
     */
    private static class FileDiffPathIconHandler extends TypedNodeIconHandler<FileDiffPathHierarchicalNode> {

        private final FileIconProvider fFileIconProvider;

        private FileDiffPathIconHandler(FileIconProvider FileProvider) {
            super(FileDiffPathHierarchicalNode.class);
            this.fFileIconProvider = FileProvider;
        }

        @Override
        public Icon transform(FileDiffPathHierarchicalNode node) {
            Icon fileIcon;

            if (node.isDir()) {
                fileIcon = FolderIcon.CLOSED.getIcon();
            } else {
                PathEntry entry = node.getContents();
                // Only the entry name is wrapped in a File, so the provider is given the name
                // rather than a full path.
                fileIcon = fFileIconProvider.getIcon(new File(entry.getName()));
            }

            // The status is looked up after the type icon but placed before it, so each file or
            // folder row starts with its change status.
            Icon changeIcon = getProjectChangedIcon(node.getFileContentChange());

            return new IconConcatonator().addIcon(changeIcon).addIcon(fileIcon).generate();
        }
    }

    /**
     * Wrapper that accepts null: a node without a change gets the unknown status icon instead of
     * failing on getChangeType.
     */
    private static Icon getProjectChangedIcon(ProjectChange change) {
        if (change != null) {
            return getChangedIcon(change.getChangeType());
        } else {
            return getChangedIcon(null);
        }
    }


    /**
     * Maps a change type to a status icon. Null gives UNKNOWN, ADDED and DELETED map to their own
     * icons, and any other type gives MODIFIED.
     */
    private static Icon getChangedIcon(final ChangeType changeType) {
        if (changeType == null) {
            return CmlinkIcons.getIcon(LocalStatus.UNKNOWN);
        } else {
            switch (changeType) {
                case ADDED:
                    return CmlinkIcons.getIcon(LocalStatus.ADDED);
                case DELETED:
                    return CmlinkIcons.getIcon(LocalStatus.DELETED);
                default:
                    return CmlinkIcons.getIcon(LocalStatus.MODIFIED);
            }
        }
    }
}
