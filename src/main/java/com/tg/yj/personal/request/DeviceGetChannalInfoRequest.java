package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Carries nothing: the call uses only the login handle that DeviceManager keeps.
 */
public class DeviceGetChannalInfoRequest extends BaseRequest {
}
