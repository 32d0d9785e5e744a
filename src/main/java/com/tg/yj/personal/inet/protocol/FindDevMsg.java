package com.tg.yj.personal.inet.protocol;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device search sent over UDP: a 12-byte header (message type, version) and the search
 * fields, written in the same byte order as FindDevReply reads the device's answer.
 */
public class FindDevMsg {
    @ByteSize(offset = 0, size = 4)
    private int msgType;
    @ByteSize(offset = 4, size = 4)
    private int version;
    @ByteSize(offset = 12, size = 4)
    private int findType;
    @ByteSize(offset = 16, size = 4)
    private int devType;

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFindType(int findType) {
        this.findType = findType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * The message in a buffer at position 0 whose limit is the message length.
     */
    public ByteBuffer toNetByteBuffer() throws IllegalArgumentException, IllegalAccessException {
        int length = 0;
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(ByteSize.class)) {
                ByteSize byteSize = field.getAnnotation(ByteSize.class);
                length = Math.max(length, byteSize.offset() + byteSize.size());
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.order(ByteOrder.nativeOrder());
        for (Field field : fields) {
            if (!field.isAnnotationPresent(ByteSize.class)) {
                continue;
            }
            field.setAccessible(true);
            buffer.putInt(field.getAnnotation(ByteSize.class).offset(), field.getInt(this));
        }
        buffer.rewind();
        return buffer;
    }

    public byte[] toNetBytes() throws IllegalArgumentException, IllegalAccessException {
        return toNetByteBuffer().array();
    }
}
