package com.tg.yj.personal.net.request;

/**
 * Common supertype of the web API's request beans (in this package and in
 * com.tg.yj.personal.request), and of the LAN requests DeviceManager takes. It holds nothing:
 * each subclass carries its own fields.
 */
public class BaseRequest {
}
