/*
 * Stand-in for Umeng share's UMVideo (com.umeng.socialize.media), which no registry serves:
 * a video to share, by its URL.
 */
package com.umeng.socialize.media;

public class UMVideo {
    public final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
