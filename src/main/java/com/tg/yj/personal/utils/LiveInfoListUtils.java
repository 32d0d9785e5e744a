package com.tg.yj.personal.utils;

/**
 * Parser of share/queryVideoList's msg: the same recordList and pageBean as queryShareVideoList
 * gives, so the same parser and store (parseLoginJson, getLiveInfos, getPageBean).
 */
public class LiveInfoListUtils extends ShareLiveInfoListUtils {
}
