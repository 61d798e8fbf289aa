package app.text;

import javax.annotation.CheckForNull;

abstract class SplittingIterator extends AbstractIterator<String> {

  final CharSequence sequence;
  final CharMatcher matcher;
  final boolean omitEmptyStrings;

  int offset = 0;

  int limit;

  protected SplittingIterator(Splitter splitter, CharSequence sequence) {
    this.matcher = splitter.matcher;
    this.omitEmptyStrings = splitter.omitEmptyStrings;
    this.limit = Integer.MAX_VALUE;
    this.sequence = sequence;
  }

  abstract int separatorStart(int start);

  abstract int separatorEnd(int separatorPos);

  @CheckForNull
  @Override
  protected final String computeNext() {
    int start;
    int end;
    do {
      start = offset;
      while (true) {
        if (offset == -1) {
          endOfData();
          return null;
        }
        int separatorPosition = separatorStart(offset);
        if (separatorPosition == -1) {
          end = sequence.length();
          offset = -1;
        } else {
          end = separatorPosition;
          offset = separatorEnd(separatorPosition);
        }
        if (offset != start) {
          break;
        }
        // Empty separator match: step past it
        offset = start + 1;
        if (offset > sequence.length()) {
          offset = -1;
        }
      }

      // No trimming is done: the boundary characters are only read
      if (start < end) {
        sequence.charAt(start);
      }
      if (start < end) {
        sequence.charAt(end - 1);
      }
    } while (omitEmptyStrings && start == end);

    if (limit == 1) {
      // The limit has been reached, return the rest of the sequence as this item.
      // Invalidate the offset so the loop terminates after this iteration.
      end = sequence.length();
      offset = -1;

      if (end > start) {
        sequence.charAt(end - 1);
      }
    } else {
      limit--;
    }

    return sequence.subSequence(start, end).toString();
  }
}
