/*
 * Makes a deep copy by serializing the object into an in-memory byte array and reading a new
 * object graph back; Card's readResolve makes cards come back as the same shared instances.
 */
package net.milerel.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Deep copy of a Serializable object through serialization. */
public class DeepCloner {
    public static Object clone(Object o) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(o);
            }
            // The writer was closed above, which flushes its buffer, so the byte array holds the
            // whole object.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A NotSerializableException is an IOException, so an object that isn't Serializable
            // ends up here too.
            throw new IllegalArgumentException("can't clone " + o, e);
        }
    }
}
