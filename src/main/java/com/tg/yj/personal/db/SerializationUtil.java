/*
 * Converts objects to and from byte arrays with standard Java serialization, turning failures into
 * null instead of exceptions. DatabaseStore inherits these static helpers to store message
 * payloads as blobs.
 */
package com.tg.yj.personal.db;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SerializationUtil {
    /**
     * Bytes not produced by serialize, or a class that cannot be found while reading, also end
     * here as null.
     */
    static Object deserialize(byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        ObjectInputStream in = null;
        Object obj = null;
        try {
            in = new ObjectInputStream(inputStream);
            obj = in.readObject();
        } catch (Exception e) {
            // 反序列化失败时返回 null
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable t) {
                LogUtil.e(t.getMessage());
            }
        }
        return obj;
    }
    //序列化对象，失败时返回 null
    static byte[] serialize(Serializable object) {
        byte[] data = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(outputStream);
            out.writeObject(object);
        } catch (IOException t) {
            return data;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException t) {
                LogUtil.e(t.getMessage());
            }
        }
        // Read only after close, because closing the ObjectOutputStream flushes its buffered bytes
        // into outputStream.
        data = outputStream.toByteArray();
        return data;
    }


}
