/*
 * Chainable writer: each write returns a ValueWriter and may throw IOException.
 */
package writer;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeString(String value) throws IOException;
    ValueWriter writeBoolean(boolean value) throws IOException;
}
