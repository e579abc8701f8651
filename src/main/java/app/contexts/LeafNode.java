/*
 * One trie leaf in two shapes chosen by kind. Kind 0 is a collision bucket whose key and value
 * fields are parallel arrays of entries sharing one hash. Any other kind is a single key/value
 * pair. Keys are compared with ==, not equals, and put returns a new node.
 */
package app.contexts;

import java.util.Arrays;

public final class LeafNode implements Node {

    public final Object key;

    public final Object value;

    /**
     * Set from the constructor's hash argument. 0 selects the array layout, and callers pass 1 for
     * a single entry.
     */
    public final int kind;

    public LeafNode(Object key, int hash, Object value) {
        this.kind = hash;
        this.key = key;
        this.value = value;
    }

    @Override
    public Node put(int hash, int shift, Object key, Object value) {
        switch (kind) {
            case 0:
                Object[] values = (Object[]) this.value;
                Object[] keys = (Object[]) this.key;
                // Every key in a bucket shares one hash, so the first key's hashCode stands for
                // all of them.
                int hashCode = keys[0].hashCode();
                if (hashCode == hash) {
                    int matchIndex = -1;
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i] == key) {
                            matchIndex = i;
                            break;
                        }
                    }
                    // The key is already present, so its value is replaced in copies of both
                    // arrays and the bucket keeps its length.
                    if (matchIndex != -1) {
                        keys = Arrays.copyOf(keys, keys.length);
                        values = Arrays.copyOf(values, keys.length);
                        keys[matchIndex] = key;
                        values[matchIndex] = value;
                        return new LeafNode(keys, 0, values);
                    }
                    // A new key with the same hash grows the bucket by one. Keys {A} become {A,
                    // B}, and size becomes 2.
                    keys = Arrays.copyOf(keys, keys.length + 1);
                    values = Arrays.copyOf(values, keys.length);
                    keys[keys.length - 1] = key;
                    values[values.length - 1] = value;
                    return new LeafNode(keys, 0, values);
                }
                // A differing hash moves this bucket and the new leaf under a bitmap node at the
                // current shift.
                LeafNode lookupEntry = new LeafNode(key, 1, value);
                return BitmapIndexedNode.mergeLeaves(lookupEntry, hash, this, hashCode, shift);

            default:
                Object existingKey = this.key;
                int existingHash = existingKey.hashCode();
                if (existingHash != hash) {
                    LeafNode newLeaf = new LeafNode(key, 1, value);
                    return BitmapIndexedNode.mergeLeaves(newLeaf, hash, this, existingHash, shift);
                }
                if (existingKey == key) {
                    return new LeafNode(key, 1, value);
                } else {
                    // Same hash but a different identity turns this single leaf into a two-entry
                    // collision bucket, with the old entry first.
                    return new LeafNode(new Object[]{existingKey, key}, 0, new Object[]{this.value, value});
                }
        }
    }

    @Override
    public Object get(int hash, int shift, Object key) {
        switch (kind) {
            case 0:
                // A linear scan by identity, returning null when no key matches.
                for (int i = 0; i < ((Object[]) this.key).length; i++) {
                    if (((Object[]) this.key)[i] == key) {
                        return ((Object[]) value)[i];
                    }
                }
                return null;

            default:
                if (this.key == key) {
                    return value;
                } else {
                    return null;
                }
        }
    }

    @Override
    public int size() {
        switch (kind) {
            case 0:
                return ((Object[]) value).length;
            default:
                return 1;
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                Object[] values = (Object[]) value;
                StringBuilder sb = new StringBuilder();
                sb.append("CollisionLeaf(");
                for (int i = 0; i < values.length; i++) {
                    sb.append("(key=");
                    sb.append(((Object[]) key)[i]);
                    sb.append(" value=");
                    sb.append(values[i]);
                    sb.append(") ");
                }
                sb.append(")");
                return sb.toString();
            default:
                return String.format("Leaf(key=%s value=%s)", key, value);
        }
    }
}
