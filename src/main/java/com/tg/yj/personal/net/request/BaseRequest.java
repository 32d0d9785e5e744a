package com.tg.yj.personal.net.request;

/**
 * Common type of the requests in com.tg.yj.personal.request; DeviceManager queues any of them.
 */
public class BaseRequest {
}
