package com.mathworks.toolbox.distcomp.mjs.storage;

import java.util.List;

/**
 * Every lockAllKeys() must be paired with unlockAllKeys() in a finally block. Every lock(key)
 * token must be closed, or other threads stay blocked.
 */
public interface Cache<K, V> {
  /*
   * Locks the underlying data structure and implicitly locks a value for a key.
   * Other threads cannot interact with the cache until this is unlocked.
   * This is a utility method to avoid consecutive locks and unlocks if other
   * operations need to be run atomically while the underlying store is locked.
   * Additionally this is useful in making other functions more readable by not
   * requiring a lot of calls.
   */
  public void lockAllKeys();

  /*
   * Unlocks the underlying data structure and unlocks all values.
   * This is a utility method to avoid consecutive locks and unlocks if other
   * operations need to be run atomically while the underlying store is locked.
   * Additionally this is useful in making other functions more readable by not
   * requiring a lot of calls.
   */
  public void unlockAllKeys();

  /*
   * Locks a specific value in the cache and returns a token that can be used to open
   * and close the value. Only the thread that asked for the lock will be able to use
   * the lock.
   */
  public CacheToken<K> lock(K key);

  /*
   * Locks a value in the cache based on the input key and places the input value
   * in the cache.
   * This function is the equivalent of calling lock(key) and put(token, value) with
   * some error handling. If a value is currently in the cache and locked, this
   * function will lock that value until the new value is ready to be placed in. Additionally
   * this function will lock and place a new value in the cache if there is no current
   * value at the input key.
   * This function will return the previous value to replay the HashMap functionality.
   */
  public V put(K key, V value);

  /*
   * Places the value in the cache under the provided key.
   * This function will check if the provided token is valid before modifying the cache.
   * If the token is invalid an error will be thrown and the cache will remain safe and unmodified.
   * This function will return the previous value to replay HashMap functionality.
   */
  public V put(CacheToken<K> key, V value);

  /*
   * Locks the value in a cache if it is present and returns the value.
   * If the value is not present then this function will return null but not add
   * anything to the cache. This is to avoid unnessary evictions.
   */
  public V get(K key);

  /*
   * This function will retreive the value at the key requested.
   * This function will verify that the provided token is valid before getting
   * the value. If the token is invalid an error is thrown and the cache is unchanged.
   */
  public V get(CacheToken<K> key);

  /*
   * Will remove the value from the cache at the specified key.
   * This function will lock the specified value of there is one and
   * unconditionally place the value back in the cache upon successful removal.
   *
   * This will return the value that was removed to replay HashMap functionality.
   */
  public V remove(K key);

  /*
   * This function will first check the input token and if the token is valid
   * then the function will remove the value from the cache and return that value.
   * If the token is invalid an error is thrown and the cache remains unchanged.
   */
  public V remove(CacheToken<K> key);


  /*
   * Clears the cache of all values leaving it in a default empty state.
   */
  public void clear();

  /*
   * returns the size of the cache.
   * The size is the number of values stored in the cache.
   */
  public int size();

  /*
  * Removes all values from the cache.
  * This function will return the list of removed values upon completion.
  */
  public List<V> removeAll();

  /**
   * Being AutoCloseable lets callers hold a key's lock inside try-with-resources. The lock is
   * released when the block exits.
   */
  public interface CacheToken<X> extends AutoCloseable {
    public X getKey();
    /**
     * This close() declares no checked exception, so try-with-resources over a token needs no
     * catch.
     */
    public void close();
    /**
     * The token-taking put, get and remove check this first. If it fails they throw and leave the
     * cache unchanged.
     */
    boolean isValidKeyForCache(Cache cache); //subjective "validity" here is based on this token's pair reference
  }
}
