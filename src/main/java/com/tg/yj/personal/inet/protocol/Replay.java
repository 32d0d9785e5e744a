/*
 * Base for reflective parsing of received datagrams. A subclass sets replayData and buffer, then
 * calls creator, which walks the subclass's own declared fields and fills each one marked
 * @ByteSize from its absolute offset. int, short, char and long fields use absolute gets whose
 * width comes from the Java type; String fields read exactly size bytes as GB2312 and are trimmed.
 * buffer is transient, so only replayData and the parsed fields survive serialization.
 */
package com.tg.yj.personal.inet.protocol;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * 生成Replay对象, 封装从设备接收到的请求接受到的UDP信息
 */
public abstract class Replay implements Serializable{
    /**
     * FindDevices2 sizes its reply buffer as this plus 84.
     */
    public static final int HEADER_LENGTH = 12;
    protected byte[] replayData;
    protected transient ByteBuffer buffer;

    protected void creator() {
        try {
            // getDeclaredFields returns only the concrete class's own fields, in no fixed order;
            // the order does not matter because every read uses an absolute offset.
            Field[] declaredFields = this.getClass().getDeclaredFields();
            int offset, size;
            for (Field field : declaredFields) {
            /*创建需要@ByteSize注解的字段*/
                if (!field.isAnnotationPresent(ByteSize.class)) {
                    continue;
                }

                ByteSize byteSize = field.getAnnotation(ByteSize.class);
                size = byteSize.size();//字节数
                // size is used only for String fields; numeric gets throw
                // IndexOutOfBoundsException, which is not caught here, if offset plus the type's
                // width passes the limit.
                offset = byteSize.offset();//偏移量, 包含头部消息, 需要从12开始
                Class<?> aClass = field.getType();
                field.setAccessible(true);
                if (aClass == int.class) {
                    field.setInt(this, buffer.getInt(offset));
                } else if (aClass == short.class) {
                    field.setShort(this, buffer.getShort(offset));
                } else if (aClass == char.class) {
                    field.setChar(this, buffer.getChar(offset));
                } else if (aClass == long.class) {
                    field.setLong(this, buffer.getLong(offset));
                } else if (aClass == String.class) {
                    //buffer的position需要预先设置, 会影响slice的值
                    buffer.position(offset);
                    // For deviceName, offset 28 and size 32 give position 28 and limit 60, so the
                    // slice covers bytes 28 to 59.
                    buffer.limit(offset + size);
                    ByteBuffer slice = buffer.slice();
                    slice.rewind();
                    byte[] data = new byte[size];
                    slice.get(data, 0, size);//读取到data中
                    String val = new String(data, "gb2312");
                    // trim removes NUL padding, e.g. "Cam1" followed by 28 zero bytes becomes
                    // "Cam1".
                    field.set(this, val.trim());//去除多余的空字符
                }

                // Resetting after each field matters because the numeric absolute gets for later
                // fields are still checked against the limit.
                buffer.rewind();
                //当读取String以后必须设置limit, 否则会影响下次对整个byte的读取
                buffer.limit(buffer.capacity());
            }
        } catch (IllegalArgumentException e) {
            // The catch is outside the loop, so one failing field leaves all later fields
            // unparsed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
