/*
 * Returns a CharSequence argument as it is and converts any other object with toString(); a null
 * input throws NullPointerException.
 */
package app.text;

import java.util.Objects;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class CharSequences {

  static final CharSequence toCharSequence(Object input, String label) {
    Objects.requireNonNull(input);
    return (input instanceof CharSequence)
        ? (CharSequence) input
        : input.toString();
  }
}
