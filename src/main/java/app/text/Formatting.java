/*
 * Builds a message by replacing each "%s" in the template, in order, with the matching argument.
 * Arguments are turned into strings by a conversion that cannot throw. Surplus arguments are
 * appended in square brackets, and surplus placeholders stay as literal "%s".
 */
package app.text;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class Formatting {
  public static String format(@CheckForNull String template, @CheckForNull Object... args) {
    template = String.valueOf(template); // null -> "null"
    for (int i = 0; i < args.length; i++) {
      // Overwrites the caller's varargs array in place with the string forms.
      args[i] = lenientToString(args[i]);
    }

    // Only a starting capacity, with about 16 characters per argument; the builder grows if it
    // needs more.
    StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
    int templateStart = 0;
    int i = 0;
    while (i < args.length) {
      // For example, format("%s (%s) must not be negative", "index", -1) yields "index (-1) must
      // not be negative".
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      builder.append(template, templateStart, placeholderStart);
      builder.append(args[i++]);
      templateStart = placeholderStart + 2;
    }
    builder.append(template, templateStart, template.length());

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i++]);
      while (i < args.length) {
        builder.append(", ");
        builder.append(args[i++]);
      }
      builder.append(']');
    }

    return builder.toString();
  }

  static String lenientToString(@CheckForNull Object o) {
    if (o == null) {
      return "null";
    } else {
      try {
        // If toString throws, a warning is logged and text of the form <ClassName@hexIdentityHash
        // threw ExceptionClass> is used, so one faulty argument cannot lose the whole message.
        return o.toString();
      } catch (Exception e) {
        // Default toString() behavior - see Object.toString()
        String objectToString =
            o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
        Logger.getLogger("com.google.common.base.Strings")
            .logp(
                Level.WARNING,
                "com.google.common.base.Strings",
                "lenientToString",
                "Exception during lenientFormat for " + objectToString,
                e);
        return "<" + objectToString + " threw " + e.getClass().getName() + ">";
      }
    }
  }
}
