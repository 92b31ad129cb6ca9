/*
 * Maps Java exceptions to MatlabAPIException values that carry MATLAB error identifiers. A runtime
 * exception is always logged and wrapped under the generic Java-error ID. A ProjectException is
 * looked up by its exact runtime class in a table that is built once when the class loads. A match
 * produces a specific identifier and is not logged. Anything unmatched is logged and wrapped under
 * the generic ID. One entry produces a MATLAB warning instead of an error.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.Exceptions.CategoryExistsException;
import com.mathworks.toolbox.slproject.Exceptions.FileNotInProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.exception.SelfReferenceProhibitedException;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ReadOnlyMetadataException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.DependencyCacheNoPermissionsException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.DependencyCacheNotAFileException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.DependencyCacheWrongExtensionException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.FolderNotAProjectReferenceException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.FolderNotOnPathException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.ShutdownFileIsNotMATLABCode;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.WorkingFolderNotAFileException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.WorkingFolderNotAFolderException;
import com.mathworks.toolbox.slproject.project.metadata.exception.NoProjectFoundException;
import com.mathworks.toolbox.slproject.project.path.exception.PathNotInProjectException;
import com.mathworks.toolbox.slproject.project.path.prohibitions.ProhibitedPathException;
import com.mathworks.util.Converter;

import java.util.HashMap;
import java.util.Map;

public class MatlabAPIExceptionTranslator
{
   /**
    * Built once during static initialization and only read afterwards; keys are concrete exception
    * classes.
    */
   private static final Map<Class<? extends Exception>, Converter<ProjectException, MatlabAPIException>> MATLAB_ERROR_ID_MAP = getMatlabErrorIDMap();

   private MatlabAPIExceptionTranslator()
   {
   }

   /**
    * Every runtime exception is logged before it is wrapped, so its stack trace stays in the log
    * even though MATLAB only sees the generic ID.
    */
   public static MatlabAPIJavaException translateException(RuntimeException toTranslate)
   {
      ProjectExceptionHandler.logException(toTranslate);
      return new MatlabAPIJavaException("MATLAB:project:api:JavaError", toTranslate);
   }

   public static MatlabAPIException translateException(ProjectException toTranslate)
   {
      // The lookup uses the exact runtime class, so a subclass of a mapped exception does not
      // match and falls to the generic branch.
      if (MATLAB_ERROR_ID_MAP.containsKey(toTranslate.getClass())) {
         // Mapped exceptions are converted without being logged.
         return MATLAB_ERROR_ID_MAP.get(toTranslate.getClass()).convert(toTranslate);
      }
      else {
         // Only unmapped project exceptions reach the log.
         ProjectExceptionHandler.logException(toTranslate);
         return new MatlabAPIJavaException("MATLAB:project:api:JavaError", toTranslate);
      }
   }

   /**
    * Each converter wraps the original exception, so its localized message becomes the MATLAB
    * message and it is kept as the cause; CategoryExistsException is handled differently.
    */
   private static Map<Class<? extends Exception>, Converter<ProjectException, MatlabAPIException>> getMatlabErrorIDMap()
   {
      Map<Class<? extends Exception>, Converter<ProjectException, MatlabAPIException>> map = new HashMap<Class<? extends Exception>, Converter<ProjectException, MatlabAPIException>>();
      map.put(ReadOnlyMetadataException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:MetadataReadOnly", e);
         }
      });

      map.put(FileNotInProjectException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:FileIsNotInProject", e);
         }
      });

      map.put(MissingCategoryException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:CategoryDoesNotExist", e);
         }
      });

      map.put(PathNotInProjectException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:PathNotInProject", e);
         }
      });

      map.put(FolderNotOnPathException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:IsNotPathFolder", e);
         }
      });

      map.put(FolderNotAProjectReferenceException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:IsNotProjectReference", e);
         }
      });

      map.put(SelfReferenceProhibitedException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:RootProjectReference", e);
         }
      });

      map.put(NoProjectFoundException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:NoProjectFound" , e);
         }
      });

      // Unlike most entries, this identifier is in the project:file namespace rather than
      // project:api.
      map.put(ShutdownFileIsNotMATLABCode.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:file:FileIsNotAValidShutdownFile" , e);
         }
      });

      map.put(CategoryExistsException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            // The cast holds because this converter is stored only under
            // CategoryExistsException.class and lookup uses the exact class.
            final CategoryExistsException ce = (CategoryExistsException) e;
            // Produces a warning instead of an error, and passes the category name as a message
            // parameter instead of wrapping the exception.
            return new MatlabAPIMatlabWarning("MATLAB:project:api:CategoryExists" , ce.getCategory().getName());
         }
      });

      map.put(WorkingFolderNotAFolderException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:IsNotDirectory" , e);
         }
      });

      map.put(WorkingFolderNotAFileException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:workingfolder:RejectionNotFile" , e);
         }
      });

      // The three dependency-cache entries use the dependency:analysis namespace.
      map.put(DependencyCacheNotAFileException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:dependency:analysis:DependencyCacheNotFile" , e);
         }
      });

      map.put(DependencyCacheNoPermissionsException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:dependency:analysis:DependencyCacheNoPermissions" , e);
         }
      });

      map.put(DependencyCacheWrongExtensionException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:dependency:analysis:DependencyCacheWrongExtension" , e);
         }
      });

      // Last entry; any project exception class that is not listed here is logged and reported as
      // the generic Java error.
      map.put(ProhibitedPathException.class, new Converter<ProjectException, MatlabAPIException>()
      {
         public MatlabAPIException convert(ProjectException e)
         {
            return new MatlabAPIJavaException("MATLAB:project:api:InvalidPathLocation" , e);
         }
      });

      return map;
   }
}
