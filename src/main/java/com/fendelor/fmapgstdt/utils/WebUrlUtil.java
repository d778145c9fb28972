/*
 * Supplies endpoint URLs for a Gansu map-maintenance backend and for the public Tianditu
 * geocoding, search and routing APIs. Most methods return fixed literals, and getZbUrl and
 * getYdUrl fill in an id themselves. The geocoding, search and navigation methods return
 * String.format templates whose specifiers the caller must fill in the order shown. The two upload
 * URLs pass through MainApplication.rewriteUrl, so callers get whatever that returns.
 */
package com.fendelor.fmapgstdt.utils;

import com.fendelor.fmapgstdt.MainApplication;

public class WebUrlUtil {

    /**
     * 删除要素
     **/
    public static String getDelElementByIdUrl() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/element/delElementById";
    }

    /**
     * 删除采集点
     **/
    public static String getDelGatheringPlaceUrl() {
        // The trailing '?' lets callers append their query string directly, with no separator of
        // their own.
        return "https://gansu.tianditu.gov.cn/platformmaintenance/gatheringPlace/delGatheringPlace?";
    }

    /**
     * 获取要素列表
     **/
    public static String getElementListUrl() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/element/getElementList";

    }

    /**
     * 获取全部采集点
     **/
    public static String getGatheringPlaceListUrl() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/gatheringPlace/getGatheringPlaceList?";
    }

    /**
     * 上传采集点图片
     **/
    public static String getImgLoadUrl() {
        return MainApplication.rewriteUrl("https://gansu.tianditu.gov.cn/platformmaintenance/gatheringPlace/upload");

    }

    /**
     * 上传用户头像图片
     **/
    public static String getUserIconLoadUrl() {
        return MainApplication.rewriteUrl("https://gansu.tianditu.gov.cn/fmanager/user/uploadFile");

    }

    /**
     * 获取周边
     **/
    public static String getZbUrl(String id) {
        // The id is inserted verbatim with no URL encoding; a null id becomes the text "null", and
        // id "7" gives ...getfeaturesdata?id=7.
        return String.format("https://gansu.tianditu.gov.cn/fmserver/dataset/getfeaturesdata?id=%s",id);
    }

    /**
     * 按数据源id获取数据
     **/
    public static String getYdUrl(String id) {
        return String.format("https://gansu.tianditu.gov.cn/subjectlayer/datasource/selectbysourceid?sourceId=%s",id);
    }

    /**
     * 搜索地址获取经纬度
     **/
    public static String getAddressUrl() {
        // Ends with "postStr=", so the caller appends the geocode query body itself rather than
        // formatting a template.
        return "http://api.tianditu.gov.cn/geocoder?type=geocode&tk=YOUR_TIANDITU_KEY&postStr=";
    }

    /**
     * 经纬度取得地址
     **/
    public static String getPosUrl() {
        // Two %f specifiers take longitude then latitude; %f prints six decimals, so 103.8 becomes
        // 103.800000.
        return "http://api.tianditu.gov.cn/geocoder?postStr={'lon':%f,'lat':%f,'ver':1}&type=geocode&tk=YOUR_TIANDITU_KEY";

    }

    /**
     * 搜索
     **/
    public static String getSearchUrl() {
        // Fill with the keyword (%s) then the start value (%d); level, map bound, query type, the
        // count of 10 and the specify code are fixed.
        return "http://api.tianditu.gov.cn/v2/search?postStr={\"keyWord\":\"%s\",\"level\":12,\"mapBound\":\"73.67,4,135,53.5\",\"queryType\":1,\"start\":%d,\"count\":10,\"specify\":\"156620000\"}&type=query&tk=YOUR_TIANDITU_KEY";

    }

    /**
     * 分类搜索
     **/
    public static String getCategorySearchUrl() {
        // Argument order is the reverse of getSearchUrl: start (%d) first, then the dataTypes
        // string (%s).
        return "http://api.tianditu.gov.cn/v2/search?postStr={\"queryType\":13,\"start\":%d,\"count\":10,\"specify\":\"156620000\",\"dataTypes\":\"%s\"}&type=query&tk=YOUR_TIANDITU_KEY";

    }

    /**
     * 保存要素
     **/
    public static String getSaveElementUrl() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/element/saveElement";
    }

    /**
     * 保存采集点
     **/
    public static String getSaveGatheringPlaceUrl() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/gatheringPlace/saveGatheringPlace";
    }

    /**
     * 修改要素
     **/
    public static String getUpdElementByIdUrl() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/element/updElementById";
    }

    /**
     * 修改采集点
     **/
    public static String getUpdGatheringPlace() {
        return "https://gansu.tianditu.gov.cn/platformmaintenance/gatheringPlace/updGatheringPlace";

    }

    /**
     * 按条件查找多时相影像
     **/
    public static String getSelectbyfilter() {
        return  "https://gansu.tianditu.gov.cn/platformmaintenance/imagemultitemporal/selectbyfilter";

    }

    public static String getTimeAxis() {
        return  " https://gansu.tianditu.gov.cn/platformmaintenance/imagemultitemporal/timeAxis";

    }

    public static String getNavUrl() {
        // Takes origin and destination strings, then an integer style; the %d sits inside quotes,
        // so style 0 is sent as "0".
        return "http://api.tianditu.gov.cn/drive?postStr={\"orig\":\"%s\",\"dest\":\"%s\",\"style\":\"%d\"}&type=search&tk=YOUR_TIANDITU_KEY";

    }

    public static String getNavBusUrl() {
        // Same pattern as getNavUrl: start and end position strings, then an integer line type
        // placed inside quotes.
        return "http://api.tianditu.gov.cn/transit?type=busline&postStr={\"startposition\":\"%s\",\"endposition\":\"%s\",\"linetype\":\"%d\"}&tk=YOUR_TIANDITU_KEY";

    }


}
