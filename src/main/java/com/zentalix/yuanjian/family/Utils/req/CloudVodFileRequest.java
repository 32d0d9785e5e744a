package com.zentalix.yuanjian.family.Utils.req;

/** A cloud file's playback asks with the same fields as a device file's (StartVodFileRequest). */
public class CloudVodFileRequest extends StartVodFileRequest {
}
