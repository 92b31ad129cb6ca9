/*
 * Holds a parallel tag string and a lab count, set only in the constructor, as one serializable
 * value that is compared by both fields.
 */
package com.mathworks.toolbox.distcomp.pml;

import java.io.Serializable;

/**
 * Class to hold parallel job setup information.
 */
public class ParallelJobSetupInfo implements Serializable
{
   private String fParallelTag;
   private int fNumLabs;

   public ParallelJobSetupInfo( final String parallelTag, final int numLabs )
   {
      fParallelTag = parallelTag;
      fNumLabs     = numLabs;
   }

   public int getNumLabs()
   {
      return fNumLabs;
   }

   public String getParallelTag()
   {
      return fParallelTag;
   }

   /**
    * Two infos match only when their tags are equal strings and their lab counts are identical;
    * null or any other type gives false.
    */
   public boolean equals ( Object obj )
   {
      boolean isEqual = false;

      if ( ( obj != null ) && ( obj instanceof ParallelJobSetupInfo ) )
      {
         ParallelJobSetupInfo info = ( ParallelJobSetupInfo ) obj;

         if ( fParallelTag.equals( info.fParallelTag ) &&
              ( fNumLabs == info.fNumLabs ) )
         {
               isEqual = true;
         }
      }
      return isEqual;
   }

   /**
    * Combines the same two fields that equals compares; a null tag counts as 0, so a null tag with
    * 4 labs hashes to 4.
    */
   public int hashCode()
   {
      int tagHash = ( fParallelTag == null ) ? 0 : fParallelTag.hashCode();
      return 31 * tagHash + fNumLabs;
   }
}
