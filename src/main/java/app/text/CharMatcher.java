/*
 * A predicate on single characters. of(c) returns a matcher that accepts only that exact
 * character.
 */
package app.text;

import org.jspecify.nullness.NullMarked;

@NullMarked
public abstract class CharMatcher {

  protected CharMatcher() {}

  public static CharMatcher of(char match) {
    return new IsMatcher(match);
  }

  public abstract boolean matches(char c);
}
