/*
 * An immutable context link that records its nesting depth and one trie node, and logs a warning
 * when a chain grows very deep.
 */
package app.contexts;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Context2 {

    public static final Logger LOG = Logger.getLogger(Context2.class.getName());

    public static final Context2 ROOT = new Context2();

    public final int depth;

    /**
     * Holds the entry node passed in, not the parent Context2; only the parent's depth is read.
     */
    public final Node parent;

    public Context2() {
        this.parent = null;
        this.depth = 0;
    }

    public Context2(Context2 parent, Node keyValueEntry) {
        Objects.requireNonNull(parent);
        this.parent = keyValueEntry;
        this.depth = parent.depth + 1;
        // Equality rather than >= means the report fires once, at exactly depth 1000, and the new
        // Exception supplies the stack trace.
        if (depth == 1000) {
            LOG.log(
                    Level.SEVERE,
                    "Context ancestry chain length is abnormally long. "
                            + "This suggests an error in application code. "
                            + "Length exceeded: "
                            + 1000,
                    new Exception());
        }
    }
}
