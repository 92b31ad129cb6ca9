/*
 * Routes every mutating project operation through one hook, processCallable, which concrete
 * subclasses define. Each write method, whether on the project manager itself or on the label,
 * category, entry-point and reference managers it hands out, wraps the base-class call in a
 * Callable and passes it to that hook. Whatever the hook returns becomes the method's result.
 * Reads such as getLabels, getAllCategories and the snapshot lookups are not wrapped. Their
 * returned objects are wrapped instead, so later edits made through them also reach the hook.
 * Sub-managers are rebuilt on each getter call, and all of them share the outer instance's
 * processCallable.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabelDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManagerDecorator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Abstract because the wrapping policy lives entirely in processCallable. Every override below
 * only builds the Callable.
 */
public abstract class ProjectManagerRepetitiveDecorator extends ProjectManagerDecorator
{
	public ProjectManagerRepetitiveDecorator(ProjectManager manager)
	{
		super(manager);
	}

	/**
	 * Receives the delegated operation as an unexecuted Callable. The operation runs only if and
	 * when the implementation invokes call(), and its return value is passed back unchanged by the
	 * wrapping methods that return a result. Void operations return null from call().
	 */
	protected abstract <T> T processCallable(Callable<T> pCallable) throws ProjectException;

	/**
	 * Wraps labels returned by getLabels so that changing a label's data goes through
	 * processCallable like the manager's own writes.
	 */
	private class RepetitiveDecoratorFileLabel extends FileLabelDecorator
	{
		private RepetitiveDecoratorFileLabel(com.mathworks.toolbox.slproject.project.metadata.label.FileLabel fileLabel)
		{
			super(fileLabel);
		}

		@Override
		public void setData(final Object data) throws ProjectException
		{
			// RepetitiveDecoratorFileLabel.super reaches FileLabelDecorator.setData. A plain
			// setData call inside the Callable would re-enter this override and recurse without
			// end.
			processCallable(new Callable<Void>()
            {
				public Void call() throws Exception
				{
					RepetitiveDecoratorFileLabel.super.setData(data);
					return null;
				}
			});
		}
	}

	@Override
	public void setName(final String name) throws ProjectException
	{
		// The qualified super call forwards to ProjectManagerDecorator. Calling setName on this
		// would wrap the call again and never terminate.
		processCallable(new Callable<Void>()
		{
			public Void call() throws Exception
			{
				ProjectManagerRepetitiveDecorator.super.setName(name);
				return null;
			}
		});
	}

	/**
	 * Not wrapped itself, because it only reads. Each returned label is wrapped in a fresh
	 * decorator, kept in the order the delegate's collection iterates. For example, three labels
	 * give a new ArrayList of three wrappers, and an empty result gives an empty list.
	 */
	public Collection<FileLabel> getLabels(final File file) throws ProjectException
	{
		final Collection<FileLabel> labels = super.getLabels(file);
		final Collection<FileLabel> decoratedLabels = new ArrayList<>();
		for (FileLabel label : labels)
		{
			decoratedLabels.add(new RepetitiveDecoratorFileLabel(label));
		}
		return decoratedLabels;
	}

	@Override
    public void removeLabels(final Collection<File> files, final Collection<Label> labels) throws ProjectException
    {
        processCallable(new Callable<Void>()
        {
            public Void call() throws Exception
            {
                ProjectManagerRepetitiveDecorator.super.removeLabels(files, labels);
                return null;
            }
        });
    }

	@Override
    public Collection<FileLabel> addLabels(final Collection<File> files, final Collection<Label> labels) throws ProjectException
    {
        // The label collection produced by the delegate flows out through processCallable's return
        // value, so the caller sees whatever the hook hands back.
        return processCallable(new Callable<Collection<FileLabel>>()
        {
            public Collection<FileLabel> call() throws Exception
            {
                return ProjectManagerRepetitiveDecorator.super.addLabels(files, labels);
            }
        });
    }


    @Override
	public Collection<File> add(final Collection<File> files, final Attribute... attributes) throws ProjectException
	{

		// The attributes varargs array is captured as-is by the Callable and passed through
		// unchanged when the hook runs it.
		return processCallable(new Callable<Collection<File>>()
		{
			public Collection<File> call() throws Exception
			{
				return ProjectManagerRepetitiveDecorator.super.add(files, attributes);
			}
		});
	}

  	@Override
	public void move(final File fileInProject, final File newLocation, final Attribute... attributes) throws ProjectException
	{
		processCallable(new Callable<Void>()
		{
			public Void call() throws Exception
			{
            ProjectManagerRepetitiveDecorator.super.move(fileInProject, newLocation, attributes);
            return null;
			}
		});
	}

	@Override
	public void create(final String name) throws ProjectException
	{
		processCallable(new Callable<Void>()
		{
			public Void call() throws Exception
			{
				ProjectManagerRepetitiveDecorator.super.create(name);
				return null;
			}
		});
	}

	@Override
	public Collection<File> remove(final Collection<File> files, final Attribute... attributes) throws ProjectException
	{

		return processCallable(new Callable<Collection<File>>()
		{
			public Collection<File> call() throws Exception
			{
				return ProjectManagerRepetitiveDecorator.super.remove(files, attributes);
			}
		});
	}

	@Override
	public void setExtensionMetadataMetadata(final ExtensionMetadata extension) throws ProjectException
	{

		processCallable(new Callable<Void>()
		{
			public Void call() throws Exception
			{
				ProjectManagerRepetitiveDecorator.super.setExtensionMetadataMetadata(extension);
				return null;
			}
		});
	}

	@Override
	public void removeCategory(final Collection<File> files, final Category category) throws ProjectException
	{

		processCallable(new Callable<Void>()
		{
			public Void call() throws Exception
			{
                ProjectManagerRepetitiveDecorator.super.removeCategory(files, category);
				return null;
			}
		});
	}

	@Override
	public void setProjectConfiguration(final ProjectConfiguration projectConfiguration) throws ProjectException
	{

		processCallable(new Callable<Void>()
		{
			public Void call() throws Exception
			{
                ProjectManagerRepetitiveDecorator.super.setProjectConfiguration(projectConfiguration);
				return null;
			}
		});
	}

	/**
	 * Builds a new wrapper on every call rather than caching one. Two calls return distinct
	 * objects, each of which forwards to the base manager fetched at construction.
	 */
	@Override
    public WorkingFolderReferenceManager getWorkingFolderReferenceManager()
    {
        return new RepetitiveWorkingFolderReferenceManager();
    }

    @Override
    public ToolboxReferenceManager getToolboxReferenceManager()
    {
        return new RepetitiveToolboxReferenceManager();
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager()
    {
        // Unlike the other sub-manager getters, the base manager is fetched here and passed in.
        // The inner class keeps that reference for the snapshot methods.
        return new RepetitiveProjectReferenceManager(super.getProjectReferenceManager());
    }

    @Override
	public CategoryManager getCategoryManager()
	{
		return new RepetitiveDecoratorCategoryManager();
	}

    @Override
    public EntryPointManager getEntryPointManager()
    {
        return new RepetitiveDecoratorEntryPointManager();
    }

    /**
     * Wraps only the two entry-point writes. Every other entry-point call is left to
     * EntryPointManagerDecorator.
     */
    private class RepetitiveDecoratorEntryPointManager extends EntryPointManagerDecorator
    {
        RepetitiveDecoratorEntryPointManager()
        {
            // Uses ProjectManagerRepetitiveDecorator.super to get the base manager. Calling the
            // overridden getEntryPointManager would construct another wrapper, whose constructor
            // would do the same, recursing until the stack overflows.
            super(ProjectManagerRepetitiveDecorator.super.getEntryPointManager());
        }

        @Override
        public void removeEntryPoint(final File classPathFile) throws ProjectException
        {
            processCallable(new Callable<Void>()
            {
                public Void call() throws Exception
                {
                    RepetitiveDecoratorEntryPointManager.super.removeEntryPoint(classPathFile);
                    return null;
                }
            });
        }

        @Override
        public void setEntryPoint(final EntryPoint entryPoint) throws ProjectException
        {
            processCallable(new Callable<Void>()
            {
                public Void call() throws Exception
                {
                    RepetitiveDecoratorEntryPointManager.super.setEntryPoint(entryPoint);
                    return null;
                }
            });
        }
    }

    /**
     * Category writes go through processCallable. getAllCategories also wraps each category, so
     * label writes made on a returned category are routed the same way.
     */
    private class RepetitiveDecoratorCategoryManager extends CategoryManagerDecorator
	{
		RepetitiveDecoratorCategoryManager()
		{
			// Same reasoning as the entry-point wrapper: the qualified super avoids re-entering
			// the overriding getter.
			super(ProjectManagerRepetitiveDecorator.super.getCategoryManager());
		}

		public Category createCategory(final CategoryDefinitionSet arguments) throws ProjectException
		{
			return processCallable(new Callable<Category>()
			{
				public Category call() throws Exception
				{
					return RepetitiveDecoratorCategoryManager.super.createCategory(arguments);
				}
			});
		}

		public void deleteCategory(final Category category) throws ProjectException
		{
			processCallable(new Callable<Void>() {
				public Void call() throws Exception
				{
					RepetitiveDecoratorCategoryManager.super.deleteCategory(category);
					return null;
				}
			});
		}

		public void renameCategory(final Category category, final String newName) throws ProjectException
		{
			processCallable(new Callable<Void>() {
				public Void call() throws Exception
				{
					RepetitiveDecoratorCategoryManager.super.renameCategory(category, newName);
					return null;
				}
			});
		}

		/**
		 * Reads the categories without wrapping the read, then decorates each one. For two
		 * categories the result is a new list of two RepetitiveDecoratorCategory objects in
		 * iteration order.
		 */
		public Collection<Category> getAllCategories() throws ProjectException
		{
			final Collection<Category> all = super.getAllCategories();
			final Collection<Category> decoratedAll = new ArrayList<>();
			for (Category category : all)
			{
				decoratedAll.add(new RepetitiveDecoratorCategory(category));
			}
			return decoratedAll;
		}
	}

	/**
	 * Reached only through getAllCategories. Label creation, deletion and renaming on the category
	 * are passed to processCallable.
	 */
	private class RepetitiveDecoratorCategory extends CategoryDecorator
	{
		RepetitiveDecoratorCategory(Category category)
		{
			super(category);
		}

		public Label createLabel(final LabelDefinitionSet definitionSet) throws ProjectException
		{
			return processCallable(new Callable<Label>() {
				public Label call() throws Exception
				{
					// createLabel returns the delegate's new Label through the hook's return
					// value.
					return RepetitiveDecoratorCategory.super.createLabel(definitionSet);
				}
			});
		}

		public void deleteLabel(final Label label) throws ProjectException
		{
			processCallable(new Callable<Void>() {
				public Void call() throws Exception
				{
					RepetitiveDecoratorCategory.super.deleteLabel(label);
					return null;
				}
			});
		}

		public void renameLabel(final Label label, final String name) throws ProjectException
		{
			processCallable(new Callable<Void>() {
				public Void call() throws Exception
				{
					RepetitiveDecoratorCategory.super.renameLabel(label, name);
					return null;
				}
			});
		}
	}

	/**
	 * Wraps the working-folder reference manager's add and remove. Other calls fall through to
	 * WorkingFolderReferenceManagerDecorator.
	 */
	private class RepetitiveWorkingFolderReferenceManager extends WorkingFolderReferenceManagerDecorator
	{
		private RepetitiveWorkingFolderReferenceManager()
		{
			super(ProjectManagerRepetitiveDecorator.super.getWorkingFolderReferenceManager());
		}

		public void addReferences(final Collection<WorkingFolderReference> references) throws ProjectException
		{
			processCallable(new Callable<Void>() {
				public Void call() throws Exception
				{
					RepetitiveWorkingFolderReferenceManager.super.addReferences(references);
					return null;
				}
			});
		}

		public void removeReferences(final Collection<WorkingFolderReference> references) throws ProjectException
		{
			processCallable(new Callable<Void>() {
				public Void call() throws Exception
				{
					RepetitiveWorkingFolderReferenceManager.super.removeReferences(references);
					return null;
				}
			});
		}
	}

	/**
	 * Generic over the reference type, so toolbox and project reference managers share one
	 * implementation of the wrapped addReferences and removeReferences.
	 */
	private class RepetitiveReferenceManager<T extends FolderReference> extends FolderReferenceManagerDecorator<T>
	{
		public RepetitiveReferenceManager(FolderReferenceManager<T> decorated)
		{
			super(decorated);
		}

		public void addReferences(final Collection<T> references) throws ProjectException
		{
			// A lambda Callable here does the same job as the anonymous classes above. The
			// qualified super still targets FolderReferenceManagerDecorator rather than this
			// override.
			processCallable(() -> {
                RepetitiveReferenceManager.super.addReferences(references);
                return null;
            });
		}

		public void removeReferences(final Collection<T> references) throws ProjectException
		{
			processCallable(() -> {
                RepetitiveReferenceManager.super.removeReferences(references);
                return null;
            });
		}
	}

    /**
     * Only supplies the base toolbox reference manager. All wrapping comes from
     * RepetitiveReferenceManager.
     */
    private class RepetitiveToolboxReferenceManager extends RepetitiveReferenceManager<ToolboxReference> implements ToolboxReferenceManager
    {
        RepetitiveToolboxReferenceManager()
        {
            super(ProjectManagerRepetitiveDecorator.super.getToolboxReferenceManager());
        }
    }

	/**
	 * Adds snapshot handling on top of the shared add and remove wrapping. Only storeSnapshot is
	 * routed through processCallable, because it writes, and the remaining snapshot methods are
	 * forwarded directly.
	 */
	private class RepetitiveProjectReferenceManager extends RepetitiveReferenceManager<ProjectReference> implements ProjectReferenceManager
	{
        /**
         * The same object given to the superclass, kept with its ProjectReferenceManager type so
         * the snapshot methods can be forwarded to it.
         */
        private final ProjectReferenceManager fProjectReferenceManager;

        RepetitiveProjectReferenceManager(ProjectReferenceManager decorated)
		{
			super(decorated);
            fProjectReferenceManager = decorated;
		}

        @Override
        public void storeSnapshot(final ProjectReference projectReference, final ProjectSnapshot snapshot) throws ProjectException
        {
            processCallable(() -> {
                // Calls the decorated manager directly, since the superclass chain here is the
                // folder-reference decorator, not a project-reference one.
                fProjectReferenceManager.storeSnapshot(projectReference, snapshot);
                return null;
            });
        }

        @Override
        public ProjectSnapshot getSnapshotFor(FolderReference pFolderReference) throws ProjectException
        {
            // A read, so it bypasses processCallable and returns the delegate's snapshot directly.
            return fProjectReferenceManager.getSnapshotFor(pFolderReference);
        }

        @Override
        public boolean hasSnapshotFor(FolderReference pFolderReference) throws ProjectException
        {
            return fProjectReferenceManager.hasSnapshotFor(pFolderReference);
        }

        @Override
        public ProjectSnapshotGenerator getSnapshotGenerator(ProjectManager pCurrentProject)
        {
            return fProjectReferenceManager.getSnapshotGenerator(pCurrentProject);
        }
	}
}
