/*
 * Writes text, unless empty, and then every entry of values into output, rethrowing any failure
 * unchecked through sneakyThrow; text must be non-null because equals is called on it. toString
 * returns a helper's printout, or an error message when reflection fails.
 */
package proto.writer;

import androidx.datastore.preferences.protobuf.m_2;

import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public final class ProtoMessage {
    public String text;
    public long[] values;

    public final void writeTo(a1.a_2 output) {
        try {
            if (!this.text.equals("")) {
                String text = this.text;
                output.x(10);
                ByteBuffer buffer = (ByteBuffer) output.c;
                try {
                    int lengthSize = a1.a_2.n(text.length());
                    // When n gives one size for the length and for triple the length, lengthSize
                    // positions are reserved, the text is written after them, and x is then given
                    // the count actually written; otherwise r(text) goes to x first and the text
                    // follows.
                    if (lengthSize == a1.a_2.n(text.length() * 3)) {
                        int oldPosition = buffer.position();
                        // Too little room for the reserved gap throws m_2 with the position it
                        // needed and the limit.
                        if (buffer.remaining() < lengthSize) {
                            throw new m_2(oldPosition + lengthSize, buffer.limit());
                        }
                        ((Buffer) buffer).position(oldPosition + lengthSize);
                        a1.a_2.q(text, buffer);
                        int newPosition = buffer.position();
                        ((Buffer) buffer).position(oldPosition);
                        // Example: oldPosition 0, lengthSize 1 and text ending at 6 pass 6 - 0 - 1
                        // = 5.
                        output.x(newPosition - oldPosition - lengthSize);
                        ((Buffer) buffer).position(newPosition);
                    } else {
                        output.x(a1.a_2.r(text));
                        a1.a_2.q(text, buffer);
                    }
                } catch (BufferOverflowException e) {
                    // An overflow while writing is rewrapped as m_2 carrying the position reached,
                    // with the original as its cause.
                    Throwable overflow = new m_2(buffer.position(), buffer.limit());
                    overflow.initCause(e);
                    throw overflow;
                }
            }
            long[] values = this.values;
            // A null or empty values array writes nothing here.
            if (values != null && values.length > 0) {
                int i = 0;
                while (true) {
                    long[] current = this.values;
                    if (i >= current.length) {
                        return;
                    }
                    long value = current[i];
                    output.x(16);
                    while (true) {
                        // Each pass hands w the low seven bits with 0x80 set until only seven bits
                        // remain: 300 gives 172 then 2, and -1 gives nine calls with 255 then 1,
                        // because the shift is unsigned.
                        if ((~0x7fL & value) == 0) {
                            output.w((int) value);
                            break;
                        } else {
                            output.w((((int) value & 0x7F) | 0x80));
                            value >>>= 7;
                        }
                    }
                    ++i;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (ProtoMessage) super.clone();
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        try {
            // Only buf is returned; the second StringBuffer is dropped after the call.
            k7.a_2.b(null, this, new StringBuffer(), buf);
        } catch (IllegalAccessException e) {
            return "Error printing proto: " + e.getMessage();
        } catch (InvocationTargetException e) {
            return "Error printing proto: " + e.getMessage();
        }
        return buf.toString();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
