/*
 * ArrayList of KeyMappingProfile whose Object-taking contains, indexOf, lastIndexOf and remove
 * return false or -1 at once for non-profile arguments. Other arguments go to typed overloads that
 * call the ArrayList versions. removeAtIndex and removeAt remove by position, and size goes
 * through getSize to super.size().
 */
package com.quavino.gaming.hex;

import java.util.ArrayList;

public final class TaskList extends ArrayList<KeyMappingProfile> {

  @Override
  public final boolean contains(Object o) {
    if (o instanceof KeyMappingProfile) {
      return contains((KeyMappingProfile) o);
    }
    return false;
  }

  public boolean contains(KeyMappingProfile element) {
    return super.contains(element);
  }

  public int getSize() {
    return super.size();
  }

  @Override
  public final int indexOf(Object o) {
    if (o instanceof KeyMappingProfile) {
      return indexOf((KeyMappingProfile) o);
    }
    return -1;
  }

  public int indexOf(KeyMappingProfile element) {
    return super.indexOf(element);
  }

  @Override
  public final int lastIndexOf(Object o) {
    if (o instanceof KeyMappingProfile) {
      return lastIndexOf((KeyMappingProfile) o);
    }
    return -1;
  }

  public int lastIndexOf(KeyMappingProfile element) {
    return super.lastIndexOf(element);
  }

  @Override
  public final boolean remove(Object o) {
    if (o instanceof KeyMappingProfile) {
      return remove((KeyMappingProfile) o);
    }
    return false;
  }

  public boolean remove(KeyMappingProfile element) {
    return super.remove(element);
  }

  public final KeyMappingProfile removeAtIndex(int index) {
    return removeAt(index);
  }

  /**
   * The int argument selects ArrayList.remove(int), so this removes by position, not by value.
   */
  public KeyMappingProfile removeAt(int index) {
    return super.remove(index);
  }

  @Override
  public final int size() {
    return getSize();
  }
}
