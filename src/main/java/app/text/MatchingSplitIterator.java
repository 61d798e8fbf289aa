/*
 * Splits on single characters accepted by the strategy's matcher. separatorStart scans forward for
 * the next accepted character, and separatorEnd steps one past it, so each separator is exactly
 * one character wide.
 */
package app.text;

final class MatchingSplitIterator extends SplittingIterator {
  final Strategy strategy;

  MatchingSplitIterator(
      Strategy strategy, Splitter splitter, CharSequence input) {
    super(splitter, input);
    this.strategy = strategy;
  }

  @Override
  final int separatorEnd(int separatorPos) {
    return separatorPos + 1;
  }

  @Override
  final int separatorStart(int start) {
    final CharMatcher matcher = strategy.matcher;
    final CharSequence toMatch = this.sequence;
    final int length = toMatch.length();
    // Start may equal the length, which finds nothing and returns -1; a negative start or one past
    // the length throws IndexOutOfBoundsException.
    PositionChecks.checkIndex(start, length, "index");

    for (int p = start; p < length; p++) {
      if (matcher.matches(toMatch.charAt(p))) {
        return p;
      }
    }
    return -1;
  }
}
