/*
 * A lazy view of a split: nothing is split until iterator() is called, and each call starts a
 * fresh pass over the same sequence. toString runs one full pass and lists the pieces as, for
 * example, [a, , b].
 */
package app.text;

import java.util.Iterator;

final class SplitIterable implements Iterable<String> {
  final Splitter splitter;
  final CharSequence sequence;

  SplitIterable(Splitter splitter, CharSequence sequence) {
    this.splitter = splitter;
    this.sequence = sequence;
  }

  @Override
  public final Iterator<String> iterator() {
    return splitter.splitIterator(sequence);
  }

  @Override
  public final String toString() {
    StringBuilder result = new StringBuilder();
    result.append('[');
    Iterator<String> i = iterator();
    if (i.hasNext()) {
      // Each piece is already a String, so toCharSequence hands it back unchanged.
      result.append(CharSequences.toCharSequence(i.next(), ", "));
      while (i.hasNext()) {
        result.append(", ");
        result.append(CharSequences.toCharSequence(i.next(), ", "));
      }
    }
    result.append(']');
    return result.toString();
  }
}
