/*
 * Holds the description of one multi-time imagery layer served over WMTS: its identifiers,
 * endpoint URL, image format, service type, zoom range and tile size. It is a plain bean filled
 * through setters and read through getters, with toString giving every field for logging.
 */
package com.fendelor.fmapgstdt.multime;

/**
 * 多时像图层信息类
 */
public class MulTimeImageItem {
    /**
     * Every string field starts null until its setter runs; toString prints such a field as the
     * text null inside the quotes.
     */
    String id;
    String name; //中文别名
    String serviceName;// WMTS服务名称
    String wmtsUrl;
    String formatName;
    String serviceType;
    /**
     * The zoom bounds and tile size default to 0 until set. Their setters carry an a prefix while
     * the getters drop it, so setaZoomMinLevel pairs with getZoomMinLevel.
     */
    int aZoomMinLevel;
    int aZoomMaxLevel;
    int aTileSizePixels; //瓦片大小

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getWmtsUrl() {
        return wmtsUrl;
    }

    public void setWmtsUrl(String wmtsUrl) {
        this.wmtsUrl = wmtsUrl;
    }

    public int getZoomMinLevel() {
        return aZoomMinLevel;
    }

    public void setaZoomMinLevel(int aZoomMinLevel) {
        this.aZoomMinLevel = aZoomMinLevel;
    }

    public int getZoomMaxLevel() {
        return aZoomMaxLevel;
    }

    public void setaZoomMaxLevel(int aZoomMaxLevel) {
        this.aZoomMaxLevel = aZoomMaxLevel;
    }

    public int getTileSizePixels() {
        return aTileSizePixels;
    }

    public void setaTileSizePixels(int aTileSizePixels) {
        this.aTileSizePixels = aTileSizePixels;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes and numbers left bare, e.g. name='x' but
        // aZoomMinLevel=3.
        return "MulTimeImageItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", wmtsUrl='" + wmtsUrl + '\'' +
                ", formatName='" + formatName + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", aZoomMinLevel=" + aZoomMinLevel +
                ", aZoomMaxLevel=" + aZoomMaxLevel +
                ", aTileSizePixels=" + aTileSizePixels +
                '}';
    }
}
