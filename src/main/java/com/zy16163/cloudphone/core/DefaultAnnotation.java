/*
 * Supplies a shared NonNullAnnotation instance and prepends it to annotation arrays that lack one.
 * Its equality treats every NonNullAnnotation as the same annotation.
 */
package com.zy16163.cloudphone.core;

import java.lang.annotation.Annotation;

final class DefaultAnnotation implements NonNullAnnotation {
  private static final NonNullAnnotation INSTANCE = new DefaultAnnotation();

  static Annotation[] withDefaultAnnotation(Annotation[] source) {
    // Prepend the shared instance unless the annotation is already present.
    if (ArrayUtils.isAnnotationPresent(source, NonNullAnnotation.class)) {
      return source;
    }

    // For a source of length 2, the new array has length 3: the shared instance at index 0 and the
    // originals at indices 1 and 2. The source array itself is left unchanged.
    Annotation[] newSource = new Annotation[source.length + 1];
    newSource[0] = INSTANCE;
    System.arraycopy(source, 0, newSource, 1, source.length);
    return newSource;
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return NonNullAnnotation.class;
  }

  @Override
  public boolean equals(Object o) {
    // Any NonNullAnnotation counts as equal, so a fixed hash code is needed to keep equal objects'
    // hashes equal.
    return o instanceof NonNullAnnotation;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "@" + NonNullAnnotation.class.getName() + "()";
  }
}
