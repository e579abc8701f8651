/*
 * A persistent hash trie keyed by object identity. Each bitmap node uses five bits of the hash per
 * level to pick one of 32 slots, and keeps only the occupied slots, packed densely in children.
 * put copies just the changed path and returns a new node, and LeafNode calls back into
 * mergeLeaves when two different hashes meet in one slot.
 */
package app.contexts;

import java.util.Arrays;

public final class BitmapIndexedNode implements Node {

    /**
     * Bit i set means slot i is occupied, and children holds exactly one entry per set bit,
     * ordered by slot.
     */
    public final int bitmap;

    public final Node[] children;

    /**
     * Cached entry count for this whole subtree, so size() never walks the children.
     */
    public final int size;

    public BitmapIndexedNode(int bitmap, Node[] children, int size) {
        this.bitmap = bitmap;
        this.children = children;
        this.size = size;
    }

    /**
     * Builds the smallest subtree that holds two leaves with differing hashes. If both land in the
     * same slot at this shift, it nests a one-child node and retries five bits deeper.
     */
    public static BitmapIndexedNode mergeLeaves(
            LeafNode leaf2,
            int hash,
            Node leaf1,
            int hash2,
            int shift) {
        Node left = leaf2;
        int index = (hash >>> shift) & 0x01f;
        int bitmap = 1 << index;
        int index2 = (hash2 >>> shift) & 0x01f;
        int bitmap2 = 1 << index2;
        if (bitmap == bitmap2) {
            Node child = mergeLeaves(leaf2, hash, leaf1, hash2, shift + 5);
            Node[] arr = {child};
            return new BitmapIndexedNode(bitmap, arr, child.size());
        }
        Node right = leaf1;
        // The lower slot goes first so positions match bit order. For example, indices 7 and 2
        // give children {leaf1, leaf2} under bitmap 0b10000100.
        if (index > index2) {
            Node temp = left;
            left = right;
            right = temp;
        }
        Node[] both = {left, right};
        return new BitmapIndexedNode(
                bitmap | bitmap2,
                both,
                left.size() + right.size());
    }

    @Override
    public Node put(int hash, int shift, Object key, Object value) {

        int index = (hash >>> shift) & 0x01f;
        int index2 = 1 << index;

        // The position is the count of set bits below the slot. Bitmap 0b10110 with slot 4 gives
        // mask 0b1111, masked value 0b0110 and position 2.
        int maskedIndex = index2 - 1;
        int maskedBitmap = bitmap & maskedIndex;

        int position = Integer.bitCount(maskedBitmap);
        int size = this.size;

        Node[] children = this.children;

        // An empty slot gets a new single-entry leaf spliced in at position, and the other
        // children shift right by one.
        if ((bitmap & index2) == 0) {
            Node[] list = new Node[children.length + 1];
            System.arraycopy(children, 0, list, 0,
                    position);
            list[position] = new LeafNode(key, 1, value);
            System.arraycopy(children, position, list, position + 1,
                    children.length - position);
            return new BitmapIndexedNode(bitmap | index2,
                    list, size + 1);
        }
        Node[] newValues = Arrays.copyOf(children, children.length);
        Node newNode = children[position].put(hash, shift + 5, key, value);
        newValues[position] = newNode;
        // The size is adjusted by the child's change only. For example, a total of 5 with a child
        // going from 1 to 2 gives 6.
        return new BitmapIndexedNode(bitmap, newValues, newNode.size() + this.size - children[position].size());
    }

    @Override
    public Object get(int hash, int shift, Object key) {
        int index = (hash >>> shift) & 0x01f;
        int dataLength = 1 << index;
        if ((bitmap & dataLength) == 0) {
            return null;
        }
        int maskingBit = dataLength - 1;
        int maskedBitmap = bitmap & maskingBit;
        int position = Integer.bitCount(maskedBitmap);
        return children[position].get(hash, shift + 5, key);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CompressedIndex(");
        sb.append("bitmap=" + Integer.toBinaryString(bitmap) + " ");
        for (Node node : children) {
            sb.append(node);
            sb.append(" ");
        }
        sb.append(")");
        return sb.toString();
    }
}
