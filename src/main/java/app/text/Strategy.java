/*
 * Holds the separator matcher that MatchingSplitIterator scans with; Splitters derived by
 * omitEmptyStrings share the same instance.
 */
package app.text;

final class Strategy {
  final CharMatcher matcher;

  Strategy(CharMatcher matcher) {
    this.matcher = matcher;
  }
}
