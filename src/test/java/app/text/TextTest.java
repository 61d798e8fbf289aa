/*
 * Checks text helpers: a one-character splitter keeps leading, middle and trailing empty parts
 * unless omitEmptyStrings is asked for, a matcher prints its character as a hex escape, and index
 * checks name the index and the size in their messages.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TextTest {

  @Test
  public void splitsOnACharMatcherKeepingOrOmittingEmptyParts() {
    // ",a,,b," has four commas, so it splits into five parts, three of them empty;
    // omitEmptyStrings drops those three and leaves a and b.
    Splitter splitter = Splitter.on(CharMatcher.of(','));
    List<String> parts = new ArrayList<>();
    splitter.split(",a,,b,").forEach(parts::add);
    assertEquals(List.of("", "a", "", "b", ""), parts);
    assertEquals(List.of("", "a", "", "b", ""), splitter.splitToList(",a,,b,"));
    parts.clear();
    splitter.omitEmptyStrings().split(",a,,b,").forEach(parts::add);
    assertEquals(List.of("a", "b"), parts);
    assertEquals(List.of("a", "b"), splitter.omitEmptyStrings().splitToList(",a,,b,"));
  }

  @Test
  public void charMatcherNamesItsCharacterInHex() {
    assertEquals("CharMatcher.is('\\u12AB')", CharMatcher.of((char) 0x12AB).toString());
  }

  @Test
  public void positionChecksTellNegativeAndTooLargeIndexes() {
    // A null template still prints as null, with the argument appended in brackets.
    assertEquals("null [a]", Formatting.format(null, "a"));
    assertEquals("index (-1) must not be negative", assertThrows(IndexOutOfBoundsException.class,
        () -> PositionChecks.checkIndex(-1, 3, "index")).getMessage());
    assertEquals("index (4) must not be greater than size (3)", assertThrows(
        IndexOutOfBoundsException.class, () -> PositionChecks.checkIndex(4, 3, "index")).getMessage());
  }
}
