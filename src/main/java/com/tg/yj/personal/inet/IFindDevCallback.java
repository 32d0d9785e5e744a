/*
 * Receives the list of replies when a FindDevices2 search ends, on its worker thread.
 */
package com.tg.yj.personal.inet;

import com.tg.yj.personal.inet.protocol.FindDevReply;

import java.util.List;

public interface IFindDevCallback {
    void onFound(List<FindDevReply> replies);
}
