/*
 * Common parent type; HttpHelper chooses the parser by which subinterface is implemented.
 */
package com.tg.yj.personal.net;

public interface JsonCallback {

}
