/*
 * Holds one capture point: its position and its descriptive text fields, all read and written
 * through plain getters and setters. Being Serializable, a whole item can travel as an Intent
 * extra, as the map screen passes it under MARKERITEM. Every text field starts as an empty string
 * and both coordinates at 0, so a new item returns no null until a setter is given one.
 */
package com.fendelor.fmapgstdt.dao;

import java.io.Serializable;

/**
 * 兴趣点（采集点）记录，字段与 MarkerLayer、MarkerServiceLayer 表的列一一对应
 */
public class MarkerItem implements Serializable {

    /**
     * Row key: the map screen deletes a local capture by this value.
     */
    private String sid = "";
    /**
     * Longitude and latitude in degrees; the map places the item at GeoPoint(lat, lon), latitude
     * first.
     */
    private double lon;
    private double lat;
    /**
     * Becomes the title of the item's map marker, and the address below becomes its snippet.
     */
    private String name = "";
    private String address = "";
    private String type2018 = "";
    private String pac = "";
    private String stacode = "";
    private String prodate = "";
    private String elemid = "";
    private String nid = "";
    private String poi_id = "";
    private String classid = "";
    private String othername = "";
    private String oldname = "";
    private String ename = "";
    private String telephone = "";
    private String zipcode = "";
    private String fax = "";
    private String tag = "";
    private String url = "";
    private String email = "";
    private String brand = "";
    private String abbre = "";
    private String pa_poi_nid = "";
    private String importance = "";
    private String jpgpath = "";

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType2018() {
        return type2018;
    }

    public void setType2018(String type2018) {
        this.type2018 = type2018;
    }

    public String getPac() {
        return pac;
    }

    public void setPac(String pac) {
        this.pac = pac;
    }

    public String getStacode() {
        return stacode;
    }

    public void setStacode(String stacode) {
        this.stacode = stacode;
    }

    public String getProdate() {
        return prodate;
    }

    public void setProdate(String prodate) {
        this.prodate = prodate;
    }

    public String getElemid() {
        return elemid;
    }

    public void setElemid(String elemid) {
        this.elemid = elemid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getOthername() {
        return othername;
    }

    public void setOthername(String othername) {
        this.othername = othername;
    }

    public String getOldname() {
        return oldname;
    }

    public void setOldname(String oldname) {
        this.oldname = oldname;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAbbre() {
        return abbre;
    }

    public void setAbbre(String abbre) {
        this.abbre = abbre;
    }

    public String getPa_poi_nid() {
        return pa_poi_nid;
    }

    public void setPa_poi_nid(String pa_poi_nid) {
        this.pa_poi_nid = pa_poi_nid;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getJpgpath() {
        return jpgpath;
    }

    public void setJpgpath(String jpgpath) {
        this.jpgpath = jpgpath;
    }
}
