/*
 * Holds one captured item's attributes as plain fields, each with a getter and setter, plus a
 * toString that prints them. Nearly every attribute is a String that starts as the empty string,
 * so an unset value reads back as "" rather than null. Only h and z are ints, and both start at 0.
 * No method validates or converts anything: a setter stores whatever it is given, including null,
 * and the getter returns it unchanged. Because every field is a String or an int and the class
 * implements Serializable, Java object serialization writes the whole item, including jpgPath and
 * upload.
 */
package com.fendelor.fmapgstdt.dao;

import java.io.Serializable;

/**
 * Fields have package access, so other classes in this package can read or write them directly.
 * The setters add no logic, so going through them or around them gives the same result.
 */
public class CaptureItem implements Serializable {

    /**
     * Each text field starts as "" so that a newly built item never returns null from a getter.
     * This holds only until some setter is passed null.
     */
    String address= "";
    String category= "";
    String cc= "";
    String clasid= "";
    String codenum= "";
    String direction= "";
    String dispclasid= "";
    String elemid= "";
    String ename= "";
    String ename1= "";
    String ename2= "";
    String exitcode= "";
    String floor= "";
    String form= "";
    String funcclass= "";
    /**
     * h has no initializer and takes Java's int default of 0, the same starting value that z gets
     * explicitly.
     */
    int h;
    String id= "";
    String ishs= "";
    /**
     * length, width and shape_len are kept as text, not numbers. Any arithmetic needs the caller
     * to parse them, and parsing the default "" with Integer.parseInt or Double.parseDouble throws
     * NumberFormatException.
     */
    String length= "";
    String level= "";
    String linecode= "";
    String linecolor= "";
    String name= "";
    String name1= "";
    String name2= "";
    String name3= "";
    String name4= "";
    String oldname= "";
    String open= "";
    String othername= "";
    String pac= "";
    String period= "";
    String prodate= "";
    String routenum= "";
    String routenum1= "";
    String routenum2= "";
    String rteg= "";
    String sdtf= "";
    String shape_len= "";
    String stacode= "";
    String status= "";
    String trans= "";
    String type= "";
    String userId= "";
    String width= "";
    String wkt= "";
    /**
     * z is set to 0 explicitly, which is the same value h gets implicitly.
     */
    int  z = 0;

    /**
     * The jpgPath accessors come before the field's declaration. Java does not care about member
     * order, so this has no effect on behaviour.
     */
    public String getJpgPath() {
        return jpgPath;
    }

    public void setJpgPath(String jpgPath) {
        this.jpgPath = jpgPath;
    }

    /**
     * jpgPath starts empty like the other text fields. Nothing here checks that the value names a
     * real file.
     */
    String jpgPath = "";

    /**
     * Stored as free text. No set of allowed values is enforced here, so every reader and writer
     * must agree on what the strings mean.
     */
    String upload = ""; //是否需要上传照片

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getClasid() {
        return clasid;
    }

    public void setClasid(String clasid) {
        this.clasid = clasid;
    }

    public String getCodenum() {
        return codenum;
    }

    public void setCodenum(String codenum) {
        this.codenum = codenum;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDispclasid() {
        return dispclasid;
    }

    public void setDispclasid(String dispclasid) {
        this.dispclasid = dispclasid;
    }

    public String getElemid() {
        return elemid;
    }

    public void setElemid(String elemid) {
        this.elemid = elemid;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getEname1() {
        return ename1;
    }

    public void setEname1(String ename1) {
        this.ename1 = ename1;
    }

    public String getEname2() {
        return ename2;
    }

    public void setEname2(String ename2) {
        this.ename2 = ename2;
    }

    public String getExitcode() {
        return exitcode;
    }

    public void setExitcode(String exitcode) {
        this.exitcode = exitcode;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getFuncclass() {
        return funcclass;
    }

    public void setFuncclass(String funcclass) {
        this.funcclass = funcclass;
    }

    /**
     * getH/setH and getZ/setZ are the only int accessors; every other pair works on a String.
     */
    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getId() {
        return id;
    }

    /**
     * Nothing here makes id unique or non-empty; it stays "" until set.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getIshs() {
        return ishs;
    }

    public void setIshs(String ishs) {
        this.ishs = ishs;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLinecode() {
        return linecode;
    }

    public void setLinecode(String linecode) {
        this.linecode = linecode;
    }

    public String getLinecolor() {
        return linecolor;
    }

    public void setLinecolor(String linecolor) {
        this.linecolor = linecolor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getName4() {
        return name4;
    }

    public void setName4(String name4) {
        this.name4 = name4;
    }

    public String getOldname() {
        return oldname;
    }

    public void setOldname(String oldname) {
        this.oldname = oldname;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getOthername() {
        return othername;
    }

    public void setOthername(String othername) {
        this.othername = othername;
    }

    public String getPac() {
        return pac;
    }

    public void setPac(String pac) {
        this.pac = pac;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getProdate() {
        return prodate;
    }

    public void setProdate(String prodate) {
        this.prodate = prodate;
    }

    public String getRoutenum() {
        return routenum;
    }

    public void setRoutenum(String routenum) {
        this.routenum = routenum;
    }

    public String getRoutenum1() {
        return routenum1;
    }

    public void setRoutenum1(String routenum1) {
        this.routenum1 = routenum1;
    }

    public String getRoutenum2() {
        return routenum2;
    }

    public void setRoutenum2(String routenum2) {
        this.routenum2 = routenum2;
    }

    public String getRteg() {
        return rteg;
    }

    public void setRteg(String rteg) {
        this.rteg = rteg;
    }

    public String getSdtf() {
        return sdtf;
    }

    public void setSdtf(String sdtf) {
        this.sdtf = sdtf;
    }

    public String getShape_len() {
        return shape_len;
    }

    public void setShape_len(String shape_len) {
        this.shape_len = shape_len;
    }

    public String getStacode() {
        return stacode;
    }

    public void setStacode(String stacode) {
        this.stacode = stacode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * userId is stored as given; no lookup or format check is made.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWkt() {
        return wkt;
    }

    /**
     * The wkt text is stored verbatim, with no parsing or format check.
     */
    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    /**
     * Builds one line from the fields. String values are wrapped in single quotes and the two ints
     * are not. A new item prints as CaptureItem{address='', ... h=0, ... z=0}.
     */
    @Override
    public String toString() {
        // A null field is concatenated as the word null inside the quotes: after setAddress(null)
        // the output shows address='null', which looks the same as the text "null". jpgPath and
        // upload are not printed, so two items that differ only in those fields print the same.
        return "CaptureItem{" +
                "address='" + address + '\'' +
                ", category='" + category + '\'' +
                ", cc='" + cc + '\'' +
                ", clasid='" + clasid + '\'' +
                ", codenum='" + codenum + '\'' +
                ", direction='" + direction + '\'' +
                ", dispclasid='" + dispclasid + '\'' +
                ", elemid='" + elemid + '\'' +
                ", ename='" + ename + '\'' +
                ", ename1='" + ename1 + '\'' +
                ", ename2='" + ename2 + '\'' +
                ", exitcode='" + exitcode + '\'' +
                ", floor='" + floor + '\'' +
                ", form='" + form + '\'' +
                ", funcclass='" + funcclass + '\'' +
                ", h=" + h +
                ", id='" + id + '\'' +
                ", ishs='" + ishs + '\'' +
                ", length='" + length + '\'' +
                ", level='" + level + '\'' +
                ", linecode='" + linecode + '\'' +
                ", linecolor='" + linecolor + '\'' +
                ", name='" + name + '\'' +
                ", name1='" + name1 + '\'' +
                ", name2='" + name2 + '\'' +
                ", name3='" + name3 + '\'' +
                ", name4='" + name4 + '\'' +
                ", oldname='" + oldname + '\'' +
                ", open='" + open + '\'' +
                ", othername='" + othername + '\'' +
                ", pac='" + pac + '\'' +
                ", period='" + period + '\'' +
                ", prodate='" + prodate + '\'' +
                ", routenum='" + routenum + '\'' +
                ", routenum1='" + routenum1 + '\'' +
                ", routenum2='" + routenum2 + '\'' +
                ", rteg='" + rteg + '\'' +
                ", sdtf='" + sdtf + '\'' +
                ", shape_len='" + shape_len + '\'' +
                ", stacode='" + stacode + '\'' +
                ", status='" + status + '\'' +
                ", trans='" + trans + '\'' +
                ", type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                ", width='" + width + '\'' +
                ", wkt='" + wkt + '\'' +
                ", z=" + z +
                '}';
    }
}
