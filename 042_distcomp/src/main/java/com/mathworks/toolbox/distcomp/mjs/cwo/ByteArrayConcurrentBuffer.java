/*
 * A bounded first-in-first-out store of byte arrays, shared by writer and reader threads through
 * one lock and the condition fReadHappened. Writers call checkEmptyAndPut, which blocks until the
 * array fits under the capacity, and readers call read, which drains up to a requested count
 * without blocking and then wakes every waiter. read unlinks or splits queued buffers while
 * holding the lock but copies bytes into the caller's array after releasing it. fSize always
 * equals the unread bytes across all queued buffers.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class ByteArrayConcurrentBuffer implements ConcurrentBuffer<byte[]> {
   
   /**
    * Head buffer may be partly consumed; its position marks how far read has taken it.
    */
   private final Queue<ByteBuffer> fByteBuffers = new LinkedList<ByteBuffer>();
   private final int    fCapacity;

   private final Lock      fLock = new ReentrantLock();
   /**
    * Signalled only by read, so both writers in awaitNotFull and callers of awaitEmpty wait on it.
    */
   private       Condition fReadHappened = fLock.newCondition();
   /**
    * Unread byte total, changed only under fLock.
    */
   private       int       fSize;

   public ByteArrayConcurrentBuffer( int capacity ) {
      fCapacity = capacity; 
      fSize = 0;
   }
   
   public int size() {
      fLock.lock();
      try {
         return fSize;
      } finally {
         fLock.unlock();
      }
   }
   
   /**
    * Blocks until a read brings the size to zero; returns at once if already empty.
    */
   public void awaitEmpty() throws InterruptedException {
      fLock.lockInterruptibly();
      try {
         while ( fSize > 0 ) {
            Log.LOGGER.log( DistcompLevel.FOUR, "Waiting for buffer to become empty" );
            fReadHappened.await();
         }
      }
      finally {
         fLock.unlock();
      }
   }

   /**
    * Called from checkEmptyAndPut while the lock is already held, so it relies on the lock being
    * reentrant. With capacity 100 and 30 bytes to write it waits while size exceeds 70; a write
    * larger than capacity is clamped to wait only for an empty buffer, so it is never stuck
    * forever.
    */
   private void awaitNotFull( int numBytes ) throws InterruptedException {
      fLock.lockInterruptibly();
      try {
         int maxSize = fCapacity - numBytes;
         if ( maxSize < 0 ) {
            maxSize = 0;
         }
         while ( fSize > maxSize ) {
            Log.LOGGER.log( DistcompLevel.FOUR, 
                  "Waiting for read to remove bytes from buffer. Current size: " +
                     fSize + ", capacity: " + fCapacity + ", num bytes to write: " + numBytes );
            fReadHappened.await(); // Releases lock
         }
      }
      finally {
         fLock.unlock();
      }
   }

   /**
    * Never waits for data: an empty buffer returns 0, and the result can be less than len.
    */
   public int read( byte[] b, int off, int len ) {
      int bytesRead = 0;
      ByteBuffer byteBuffer;
      final Collection<ByteBuffer> byteBuffers = new ArrayList<ByteBuffer>();
      
      fLock.lock();
      try {
         while ( bytesRead < len ) {
            byteBuffer = fByteBuffers.peek();
            if ( byteBuffer == null ) {
               break;
            }
            
            int bufferRemaining = byteBuffer.remaining();
            // Whole buffer fits, so it is unlinked from the queue and handed over intact.
            if ( bytesRead + bufferRemaining <= len ) {
               byteBuffers.add( fByteBuffers.remove() );
               bytesRead += bufferRemaining;
            }
            else {
               // Splits the head buffer, e.g. len 10 with queued sizes 6 and 8 takes all 6, then 4
               // of the 8, leaving 4 at the head.
               int bytesToRead = len-bytesRead;
               byte[] remainingBytes = new byte[bytesToRead];
               // get advances the head buffer's position, so the untaken bytes stay queued for the
               // next read.
               byteBuffer.get( remainingBytes );
               
               byteBuffers.add( ByteBuffer.wrap( remainingBytes ) );
               bytesRead += bytesToRead;
               
               assert bytesRead == len : "Total bytes should be equal to number of bytes requested";            
            }
         }
         fSize -= bytesRead;
         
         Log.LOGGER.log( DistcompLevel.FIVE, 
                         "Read " + bytesRead + " from buffer, new size: " + fSize + "." );
         
         // Wakes writers blocked on capacity and threads in awaitEmpty.
         fReadHappened.signalAll();
      } finally {
         fLock.unlock();
      }
      
      // Buffers collected above are no longer in the queue, so this copy runs without the lock.
      bytesRead = readBytesFromByteBuffers( byteBuffers, b, off );
      
      return bytesRead;
   }
   
   /**
    * Copies buffers in order into b starting at off; b must hold off plus the total remaining
    * bytes.
    */
   private static int readBytesFromByteBuffers( final Iterable<ByteBuffer> byteBuffers,
                                                final byte[] b, final int off ) {
      int bytesRead = 0;
      for ( ByteBuffer byteBuffer : byteBuffers ) {
         byte[] bytes = new byte[byteBuffer.remaining()];
         byteBuffer.get( bytes );
         System.arraycopy( bytes, 0, b, bytesRead + off, bytes.length );
         bytesRead += bytes.length;
      }
      return bytesRead;
   }

   /**
    * Returns true when nothing was unread at the moment of adding, after any wait for room.
    */
   public boolean checkEmptyAndPut( byte[] data ) throws InterruptedException {
      boolean wasEmpty = false;
      fLock.lockInterruptibly();
      try {
         awaitNotFull( data.length );
         if ( fSize <= 0 ) {
            wasEmpty = true;
         }
         // ByteBuffer.wrap shares data rather than copying it, so the caller's array is what read
         // later returns.
         final ByteBuffer byteBuffer = ByteBuffer.wrap( data );
         fByteBuffers.add( byteBuffer );
         fSize += data.length;
         
      } catch ( InterruptedException e ) {
         Log.LOGGER.log( DistcompLevel.ONE, "Writer interrupted while waiting for buffer to be drained.", e );
         throw e;
      }
      finally {
         fLock.unlock();
      }
      return wasEmpty;
   }

}
