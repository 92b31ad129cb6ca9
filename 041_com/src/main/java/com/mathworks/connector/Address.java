package com.mathworks.connector;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Addresses represent the routing path to a particular message endpoint.
 */
public class Address {
  /**
   * Segments are stored in reverse, so the next one to pop is always the last element. For
   * example, new Address("a", "b", "c") stores [c, b, a].
   */
  private ArrayList<String> path = new ArrayList<String>();

  /**
   * Constructs an address from a comma separated list of string id segments.
   *
   * @param id A comma separated list of id strings representing the path to the
   * endpoint.
   */
  public Address(String... id) {
    path.ensureCapacity(id.length);

    // Inserting at the front leaves the first given segment at the end, where pop takes from.
    for(String str: id) {
      path.add(0, str);
    }
  }

  /**
   * Constructs an address from a list of id segments.
   *
   * @param id A list of id strings representing the path to the endpoint.
   */
  public Address(Collection<String> id) {
    path.ensureCapacity(id.size());

    for(String str: id) {
      path.add(0, str);
    }
  }

  /**
   * Constructs an address from a copy of an existing address.
   *
   * @param address An existing address from which to copy.
   */
  public Address(Address address) {
    // Copies the list, so pushes and pops on either address leave the other untouched.
    path.addAll(address.path);
  }

  /**
   * Removes the next id segment from the path.
   *
   * @return The id segment that was popped off the path. Returns the empty
   * string "" if the address has already been fully popped.
   */
  public String pop() {
    // A stored "" segment looks the same as an empty path here, so check isEmpty() to tell them
    // apart.
    if (!isEmpty()) {
      String id = peek();
      path.remove(path.size() - 1);

      return id;
    }

    return "";
  }

  /**
   * Shows the next id segment on the path without removing it.
   *
   * @return The next id segment on the path. Returns the empty string "" if the
   * address has already been fully popped.
   */
  public String peek() {
    if (!isEmpty()) {
      return path.get(path.size() - 1);
    }

    return "";
  }

  /**
   * Checks whether the path has been fully popped.
   *
   * @return true if the path has no remaining segments, false otherwise.
   */
  public boolean isEmpty() {
    return path.isEmpty();
  }

  /**
   * Adds a new segment to the address path.
   */
  public void push(String id) {
    // The pushed segment becomes the next one popped.
    path.add(id);
  }

  /**
   * Adds a set of new segments to the address path.
   */
  public void push(Address address) {
    // The other address's segments end up ahead of this one's, in the other's own pop order.
    path.addAll(address.path);
  }

  /**
   * Converts the address into a human readable string of the form [id1,id2,id3].
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append('[');

    // Walks backwards so segments print in pop order: [c, b, a] prints as [a,b,c].
    for(int i = path.size() - 1; i >= 0; i--) {
      result.append(path.get(i));

      if (i > 0) {
        result.append(',');
      }
    }

    result.append(']');

    return result.toString();
  }

  /**
   * Tests whether another object is equivalent to this address.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    } else if (other instanceof Address) {
      return path.equals(((Address)other).path);
    } else {
      return false;
    }
  }
}
