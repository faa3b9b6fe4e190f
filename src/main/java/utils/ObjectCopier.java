/*
 * Makes a deep copy of an object by writing it with Java serialization into a byte array and
 * reading it back.
 */
package utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable objects.
 */
public class ObjectCopier {
    public static Object copy(Object src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output stream is closed before reading, which flushes its buffer so the byte
            // array is complete.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(src);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (Exception e) {
            // Any failure, such as a part of the object graph that is not Serializable, is
            // rethrown as an IllegalArgumentException with the cause kept.
            throw new IllegalArgumentException("cannot copy " + src, e);
        }
    }
}
