/*
 * The contract shared by trie leaves and bitmap nodes. In the shown implementations, put returns a
 * new node and leaves the receiver unchanged.
 */
package app.contexts;

public interface Node {

    Node put(int hash, int level, Object key, Object value);

    Object get(int hash, int level, Object key);

    int size();
}
