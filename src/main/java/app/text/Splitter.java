/*
 * An immutable split configuration: a separator Strategy and an omitEmptyStrings flag.
 * omitEmptyStrings() returns a new Splitter that shares the strategy. split() is lazy, while
 * splitToList() runs the iterator to the end. For example, on(CharMatcher.of(',')) turns "a,,b"
 * into [a, , b], or [a, b] when empty pieces are omitted. An empty input gives one empty string,
 * or an empty list when empty pieces are omitted.
 */
package app.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class Splitter {

  private final Strategy strategy;
  final boolean omitEmptyStrings;
  /**
   * Given to each splitting iterator as its matcher; the splitting code reads boundary characters
   * but never calls this matcher, which matters because NoneMatcher throws if asked to match.
   */
  final CharMatcher matcher;

  private Splitter(Strategy strategy, boolean omitEmptyStrings, CharMatcher matcher, int characterLimit) {
    this.strategy = strategy;
    this.omitEmptyStrings = omitEmptyStrings;
    this.matcher = matcher;
  }

  public static Splitter on(CharMatcher separatorMatcher) {
    return new Splitter(
        new Strategy(separatorMatcher), false, NoneMatcher.INSTANCE, Integer.MAX_VALUE);
  }

  final Iterator<String> splitIterator(CharSequence sequence) {
    return new MatchingSplitIterator(strategy, this, sequence);
  }

  public Splitter omitEmptyStrings() {
    return new Splitter(strategy, true, matcher, Integer.MAX_VALUE);
  }

  public Iterable<String> split(CharSequence sequence) {
    return new SplitIterable(this, sequence);
  }

  public List<String> splitToList(CharSequence sequence) {
    // Fails at once on null, before an iterator is built.
    Objects.requireNonNull(sequence);

    Iterator<String> iterator = splitIterator(sequence);
    List<String> result = new ArrayList<String>();

    while (iterator.hasNext()) {
      result.add(iterator.next());
    }

    // The list is built in full, then wrapped read-only, so callers cannot change it.
    return Collections.unmodifiableList(result);
  }

}
