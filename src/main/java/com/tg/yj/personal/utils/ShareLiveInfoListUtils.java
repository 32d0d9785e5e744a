/*
 * Keeps one process-wide list of LiveInfo records and one pageBean, both filled from a server JSON
 * reply by parseLoginJson and read back through static getters. Each parse clears the list and
 * replaces the page object before reading, so results from an earlier call never mix with new
 * ones. Callers get the list object itself, so later parses and clears show up in place. destroy
 * empties the list and drops the page object, after which getPageBean returns null until the next
 * parse.
 */
package com.tg.yj.personal.utils;

import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.entity.pageBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *@see(服务器预览视频全局管理类)
 */

public class ShareLiveInfoListUtils
{
    /**
     * getCameraList and getLiveInfos both return this same list object.
     */
    private static ArrayList<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
    private static pageBean pageInfo = new pageBean();

    public static void destroy()
    {
        liveInfos.clear();
        pageInfo = null;
    }

    public static ArrayList<LiveInfo> getCameraList()
    {
        if (liveInfos == null)
        {
            liveInfos = new ArrayList<LiveInfo>();
        }
        return liveInfos;
    }

    public static ArrayList<LiveInfo> getLiveInfos()
    {
        return liveInfos;
    }

    public static pageBean getPageBean()
    {
        return pageInfo;
    }

    public static void parseLoginJson(JSONObject json)
    {
        // Clearing first means a reply with no recordList leaves an empty list.
        liveInfos.clear();
        pageInfo = new pageBean();
        try
        {
            JSONArray livinfos = json.optJSONArray("recordList");
            if (livinfos != null)
            {
                for (int i = 0; i < livinfos.length(); i++)
                {
                    // getJSONObject throws if an element is not an object, which jumps to the
                    // catch. Records parsed before that point stay in the list, and the page
                    // object stays the blank one made above.
                    JSONObject jsonLiveInfo = livinfos.getJSONObject(i);

                    LiveInfo info = new LiveInfo();
                    // The opt getters give 0 or empty text for missing or mistyped fields instead
                    // of throwing, so a sparse record is still added.
                    info.setId(jsonLiveInfo.optInt("id"));
                    info.setCollection(jsonLiveInfo.optInt("shareCollection"));
                    // optString returns an empty string for an absent key, so a missing or blank
                    // description gets the default text.
                    String desc = jsonLiveInfo.optString("shareDesc");
                    if(desc.equals(""))
                        desc = "快看视频吧";
                    info.setDescription(desc);
                    info.setLevel(jsonLiveInfo.optInt("shareLevel"));
                    info.setLikes(jsonLiveInfo.optInt("shareLikeCount"));
                    info.setName(jsonLiveInfo.optString("shareName"));
                    info.setHits(jsonLiveInfo.optInt("sharePv"));
                    info.setStartTime(jsonLiveInfo.optString("shareStarttime"));
                    info.setTag(jsonLiveInfo.optString("shareTags"));
                    info.setType(jsonLiveInfo.optInt("shareType"));
                    info.setImgUrl(jsonLiveInfo.optString("shareUrl"));
                    info.setShareThumb(jsonLiveInfo.optString("shareThumb"));
                    info.setHLS(jsonLiveInfo.optString("hls"));
                    info.setAccNickName(jsonLiveInfo.optString("accNickName"));
                    info.setSourceType(jsonLiveInfo.optInt("sourceType"));
                    info.setCollected(jsonLiveInfo.optInt("isCollected"));
                    info.setSourceId(jsonLiveInfo.optInt("sourceId"));
                    info.setAccId(jsonLiveInfo.optInt("accId"));
                    info.setExpired(jsonLiveInfo.optInt("expired"));
                    info.setShareTo(jsonLiveInfo.optInt("shareTo"));
                    liveInfos.add(info);
                }
            }

            // getJSONObject throws JSONException when pageBean is absent. Control then goes to the
            // catch, and pageInfo stays the blank object created at the start.
            JSONObject pagejson = json.getJSONObject("pageBean");
            if (pagejson != null)
            {
                // Replaces the blank page object with one filled from the reply. Missing numeric
                // fields become 0.
                pageInfo = new pageBean();
                pageInfo.setCurrentPage(pagejson.optInt("currentPage"));
                pageInfo.setPageCount(pagejson.optInt("pageCount"));
                pageInfo.setPageSize(pagejson.optInt("pageSize"));
                pageInfo.setRecordCount(pagejson.optInt("recordCount"));
                pageInfo.setBeginPageIndex(pagejson.optInt("beginPageIndex"));
                pageInfo.setEndPageIndex(pagejson.optInt("endPageIndex"));
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
