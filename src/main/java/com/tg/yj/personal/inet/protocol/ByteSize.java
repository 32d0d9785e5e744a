package com.tg.yj.personal.inet.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Place of a field in a search message: its byte offset (header included) and its length in bytes.
 * Read by reflection when a message is written or a reply parsed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ByteSize {
    int offset();

    int size();
}
