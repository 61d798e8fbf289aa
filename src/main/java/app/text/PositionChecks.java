/*
 * Checks that a position lies in 0..size, with size itself allowed as an end position. Anything
 * else throws IndexOutOfBoundsException with a message naming the value.
 */
package app.text;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class PositionChecks {

  public static int checkIndex(int index, int size, String desc) {
    // For example, checkIndex(5, 3, "index") fails with "index (5) must not be greater than size
    // (3)", while checkIndex(3, 3, "index") returns 3.
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException(
          badPositionIndex(index, size, desc));
    }
    return index;
  }

  private static String badPositionIndex(int index, int size, String desc) {
    if (index < 0) {
      return Formatting.format("%s (%s) must not be negative", desc, index);
    } else if (size < 0) {
      // Only reached when index > size and size is negative; that combination throws
      // IllegalArgumentException instead.
      throw new IllegalArgumentException("negative size: " + size);
    } else { // index > size
      return Formatting.format(
          "%s (%s) must not be greater than size (%s)", desc, index, size);
    }
  }
}
