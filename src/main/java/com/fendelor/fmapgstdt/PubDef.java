/*
 * Holds static lookup tables for map feature editing: lists of Chinese display names for pickers,
 * and if-else or switch chains that turn a display name into a short code string and back. Several
 * list methods come in pairs whose indices line up, so the item at position i of getRegClassType,
 * getLinClassType or getLayerCodes selects the inner list at position i of getRegSubClassType,
 * getLinSubClassType or getSubLayerCodes. A name taken from an inner list is then passed to
 * getClassID or getLayerCode to get its code, and getClass, getDirection, getForm and getStaCode
 * map codes back to names. No state is shared, and every list method builds a new ArrayList on
 * each call, so callers may change a result without affecting later calls.
 */
package com.fendelor.fmapgstdt;

import java.util.ArrayList;

public class PubDef {
    /**
     * Each key's string value equals its constant name, so code that writes a value and code that
     * reads it back under the same constant always use the same spelling.
     */
    public static final String INDEX_PNT_LON = "INDEX_PNT_LON";
    public static final String INDEX_PNT_LAT = "INDEX_PNT_LAT";
    public static final String INDEX_CITY_NAME = "INDEX_CITY_NAME";

    public static final String KEY_CATEGORY="KEY_CATEGORY";//保存图层对应的 Category

    //底图图层
    public final static int CODE_BASELAYER_VECTOR=999;
    public final static int CODE_BASELAYER_IMAGE=998;
    public final static int CODE_BASELAYER_TERRAIN=997;

    /**
     * Compares the name against each branch in turn with case-sensitive equals and returns the
     * six-digit code of the first match, or the empty string when no branch matches. A null name
     * throws NullPointerException because equals is called on it. Every name in the inner lists of
     * getRegSubClassType and getLinSubClassType has a branch here; for example 时令河 gives 210200.
     */
    public static String getClassID(String classname){
        String classid="";
        // The chain runs top to bottom over 51 branches, so a name near the end such as 带状绿化树
        // costs 51 string comparisons.
        if(classname.equals("高速道路"))classid="420801";
        else if(classname.equals("建成国道"))classid="420101";
        else if(classname.equals("建筑中国道"))classid="420102";
        else if(classname.equals("建成省道"))classid="420201";
        else if(classname.equals("建筑中省道"))classid="420202";
        else if(classname.equals("建成县道"))classid="420301";
        else if(classname.equals("建筑中县道"))classid="420302";
        else if(classname.equals("乡道"))classid="420400";
        else if(classname.equals("专用公路"))classid="420500";
        else if(classname.equals("机耕路"))classid="440100";
        else if(classname.equals("乡村路"))classid="440200";
        else if(classname.equals("小路"))classid="440300";
        else if(classname.equals("标准轨铁路"))classid="410100";
        else if(classname.equals("单线标准轨"))classid="410101";
        else if(classname.equals("复线标准轨"))classid="410102";
        else if(classname.equals("建设中铁路"))classid="410103";
        else if(classname.equals("地铁站(点)"))classid="450101";
        else if(classname.equals("地铁"))classid="430101";
        else if(classname.equals("地铁站(面)"))classid="450101";

        else if(classname.equals("地面河流"))classid="210101";
        else if(classname.equals("时令河"))classid="210200";
        else if(classname.equals("河道干河"))classid="210301";
        else if(classname.equals("漫流干河"))classid="210302";
        else if(classname.equals("地面干渠"))classid="220201";
        else if(classname.equals("高于地面干渠"))classid="220202";
        else if(classname.equals("地面支渠"))classid="220301";
        else if(classname.equals("高于地面支渠"))classid="220302";
        else if(classname.equals("坎儿井"))classid="220400";
        else if(classname.equals("溢洪道"))classid="240200";
        else if(classname.equals("河、湖岛"))classid="260200";
        else if(classname.equals("沙洲"))classid="260300";
        else if(classname.equals("岸滩"))classid="260500";
        else if(classname.equals("水中滩"))classid="260600";
        else if(classname.equals("贮水池、水窖"))classid="261000";
        else if(classname.equals("沼泽、湿地"))classid="261200";
        else if(classname.equals("能通行沼泽"))classid="261201";
        else if(classname.equals("不能通行沼泽"))classid="261202";

        else if(classname.equals("建成房屋"))classid="310301";
        else if(classname.equals("建筑中房屋"))classid="310302";
        else if(classname.equals("高层房屋"))classid="310500";
        else if(classname.equals("超高层房屋"))classid="310501";
        else if(classname.equals("棚房"))classid="310600";
        else if(classname.equals("省级政府"))classid="311102";
        else if(classname.equals("地级政府"))classid="311103";
        else if(classname.equals("县级政府"))classid="311104";
        else if(classname.equals("乡级政府"))classid="311105";
        else if(classname.equals("村委会"))classid="311106";
        else if(classname.equals("高尔夫球场"))classid="340402";

        else if(classname.equals("人工绿地"))classid="820100";
        else if(classname.equals("花圃花坛"))classid="820200";
        else if(classname.equals("带状绿化树"))classid="820300";

        // The empty string is the no-match result, and this method never returns null, so callers
        // must test for an empty string rather than for null.
        return classid;
    }

    /**
     * Walks the codes in the same order as getClassID and returns the display name of the first
     * equal code, or the empty string for an unknown code. For example 820300 returns 带状绿化树, and
     * getClassID maps that name back to 820300. A null code throws NullPointerException.
     */
    public static String getClass(String classid){
        String classstr="";

        if(classid.equals("420801"))classstr="高速道路";
        else if(classid.equals("420101"))classstr="建成国道";
        else if(classid.equals("420102"))classstr="建筑中国道";
        else if(classid.equals("420201"))classstr="建成省道";
        else if(classid.equals("420202"))classstr="建筑中省道";
        else if(classid.equals("420301"))classstr="建成县道";
        else if(classid.equals("420302"))classstr="建筑中县道";
        else if(classid.equals("420400"))classstr="乡道";
        else if(classid.equals("420500"))classstr="专用公路";
        else if(classid.equals("440100"))classstr="机耕路";
        else if(classid.equals("440200"))classstr="乡村路";
        else if(classid.equals("440300"))classstr="小路";
        else if(classid.equals("410100"))classstr="标准轨铁路";
        else if(classid.equals("410101"))classstr="单线标准轨";
        else if(classid.equals("410102"))classstr="复线标准轨";
        else if(classid.equals("410103"))classstr="建设中铁路";
        else if(classid.equals("450101"))classstr="地铁站(点)";
        else if(classid.equals("430101"))classstr="地铁";
        else if(classid.equals("450101"))classstr="地铁站(面)";


        else if(classid.equals("210101"))classstr="地面河流";
        else if(classid.equals("210200"))classstr="时令河";
        else if(classid.equals("210301"))classstr="河道干河";
        else if(classid.equals("210302"))classstr="漫流干河";
        else if(classid.equals("220201"))classstr="地面干渠";
        else if(classid.equals("220202"))classstr="高于地面干渠";
        else if(classid.equals("220301"))classstr="地面支渠";
        else if(classid.equals("220302"))classstr="高于地面支渠";
        else if(classid.equals("220400"))classstr="坎儿井";
        else if(classid.equals("240200"))classstr="溢洪道";
        else if(classid.equals("260200"))classstr="河、湖岛";
        else if(classid.equals("260300"))classstr="沙洲";
        else if(classid.equals("260500"))classstr="岸滩";
        else if(classid.equals("260600"))classstr="水中滩";
        else if(classid.equals("261000"))classstr="贮水池、水窖";
        else if(classid.equals("261200"))classstr="沼泽、湿地";
        else if(classid.equals("261201"))classstr="能通行沼泽";
        else if(classid.equals("261202"))classstr="不能通行沼泽";

        else if(classid.equals("310301"))classstr="建成房屋";
        else if(classid.equals("310302"))classstr="建筑中房屋";
        else if(classid.equals("310500"))classstr="高层房屋";
        else if(classid.equals("310501"))classstr="超高层房屋";
        else if(classid.equals("310600"))classstr="棚房";
        else if(classid.equals("311102"))classstr="省级政府";
        else if(classid.equals("311103"))classstr="地级政府";
        else if(classid.equals("311104"))classstr="县级政府";
        else if(classid.equals("311105"))classstr="乡级政府";
        else if(classid.equals("311106"))classstr="村委会";
        else if(classid.equals("340402"))classstr="高尔夫球场";

        else if(classid.equals("820100"))classstr="人工绿地";
        else if(classid.equals("820200"))classstr="花圃花坛";
        else if(classid.equals("820300"))classstr="带状绿化树";
        return classstr;
    }

    /**
     * 获取点分类数据
     */
    public static ArrayList<String> getPntClassType() {
        //点
        ArrayList<String> classtype=new ArrayList<>();
        // Of these two names, only 地铁站(点) has a branch in getClassID, and 地名地址 gives the empty
        // string there. 地名地址 is also the first entry of getLayerCodes, and getLayerCode turns it
        // into PLACE.
        classtype.add("地名地址");
        classtype.add("地铁站(点)");

        return classtype;
    }
    /**
     * 获取面分类数据
     */
    public static ArrayList<String> getRegClassType() {
        //面
        ArrayList<String> classtype=new ArrayList<>();
        // Position matters: each index from 0 to 3 selects the inner list at the same index of
        // getRegSubClassType, so 居民地 at index 2 pairs with the list that starts with 建成房屋.
        classtype.add("地铁站(面)");
        classtype.add("水系面");
        classtype.add("居民地");
        classtype.add("绿地");
        return classtype;
    }

    /**
     * Builds one inner list per category in the order of getRegClassType, giving four lists of 1,
     * 18, 10 and 4 names. Inserting or reordering a group here without the same change in
     * getRegClassType shifts every later pairing.
     */
    public static ArrayList<ArrayList<String>> getRegSubClassType(){
        ArrayList<ArrayList<String>> list=new ArrayList<>();

        ArrayList<String> subways=new ArrayList<>();
        subways.add("地铁站(面)");
        list.add(subways);

        ArrayList<String> waters=new ArrayList<>();
        waters.add("地面河流");
        waters.add("时令河");
        waters.add("河道干河");
        waters.add("漫流干河");
        waters.add("地面干渠");
        waters.add("高于地面干渠");
        waters.add("地面支渠");
        waters.add("高于地面支渠");
        waters.add("坎儿井");
        waters.add("溢洪道");
        waters.add("河、湖岛");
        waters.add("沙洲");
        waters.add("岸滩");
        waters.add("水中滩");
        waters.add("贮水池、水窖");
        waters.add("沼泽、湿地");
        waters.add("能通行沼泽");
        waters.add("不能通行沼泽");
        list.add(waters);

        ArrayList<String> residences=new ArrayList<>();
        residences.add("建成房屋");
        residences.add("建筑中房屋");
        residences.add("高层房屋");
        residences.add("超高层房屋");
        residences.add("棚房");
        residences.add("省级政府");
        residences.add("地级政府");
        residences.add("县级政府");
        residences.add("乡级政府");
        residences.add("村委会");
        list.add(residences);

        ArrayList<String> greens=new ArrayList<>();
        // Which group a name sits in is decided only by this list. 高尔夫球场 is listed with the green
        // names here, while the if-else chains place it after the residence names.
        greens.add("高尔夫球场");
        greens.add("人工绿地");
        greens.add("花圃花坛");
        greens.add("带状绿化树");
        list.add(greens);

        return list;
    }

    /**
     * Line categories in picker order. Index i pairs with inner list i of getLinSubClassType, so
     * 铁路 at index 1 selects the four railway names.
     */
    public static ArrayList<String> getLinClassType(){
        ArrayList<String> classtype=new ArrayList<>();

        classtype.add("道路");
        classtype.add("铁路");
        classtype.add("地铁线");
        classtype.add("水系");

        return classtype;
    }

    /**
     * Four inner lists in the order of getLinClassType, holding 12, 4, 1 and 10 names. The water
     * list repeats the first ten water names of getRegSubClassType, while the island, shoal, bank,
     * reservoir and marsh names appear only in the area list.
     */
    public static ArrayList<ArrayList<String>> getLinSubClassType(){
        ArrayList<ArrayList<String>> list=new ArrayList<>();

        ArrayList<String> roads=new ArrayList<>();
        roads.add("高速道路");
        roads.add("建成国道");
        roads.add("建筑中国道");
        roads.add("建成省道");
        roads.add("建筑中省道");
        roads.add("建成县道");
        roads.add("建筑中县道");
        roads.add("乡道");
        roads.add("专用公路");
        roads.add("机耕路");
        roads.add("乡村路");
        roads.add("小路");
        list.add(roads);

        ArrayList<String> railways=new ArrayList<>();
        railways.add("标准轨铁路");
        railways.add("单线标准轨");
        railways.add("复线标准轨");
        railways.add("建设中铁路");
        list.add(railways);

        ArrayList<String> subways=new ArrayList<>();
        subways.add("地铁");
        list.add(subways);

        ArrayList<String> waters=new ArrayList<>();
        waters.add("地面河流");
        waters.add("时令河");
        waters.add("河道干河");
        waters.add("漫流干河");
        waters.add("地面干渠");
        waters.add("高于地面干渠");
        waters.add("地面支渠");
        waters.add("高于地面支渠");
        waters.add("坎儿井");
        waters.add("溢洪道");
        list.add(waters);

        return list;
    }

    /**
     * Display names are in code order, so the name at index i is what getStaCode returns for
     * String.valueOf(i); for example index 2, 修改, matches code "2".
     */
    public static ArrayList<String> getStaCodes() {
        ArrayList<String> codes=new ArrayList<>();
        codes.add("未修改");
        codes.add("增加");
        codes.add("修改");
        codes.add("删除");
        return codes;
    }

    /**
     * A switch on a String matches with equals. So "1" gives 增加, while anything other than "0" to
     * "3", including "01", falls through and returns the empty string. A null key throws
     * NullPointerException.
     */
    public static String getStaCode(String codekey) {
        String strcode="";
        switch (codekey){
            case "0":
                strcode="未修改";
                break;
            case "1":
                strcode="增加";
                break;
            case "2":
                strcode="修改";
                break;
            case "3":
                strcode="删除";
                break;
        }
        return strcode;
    }

    /**
     * Same layout as getStaCodes: getDirectionCode applied to the name at index i returns
     * String.valueOf(i).
     */
    public static ArrayList<String> getDirections() {
        ArrayList<String> directions=new ArrayList<>();
        directions.add("未调查");
        directions.add("双向");
        directions.add("顺方向");
        directions.add("逆方向");
        return directions;
    }

    /**
     * An unknown name gives the empty string rather than "0", so an unmatched name can be told
     * apart from 未调查.
     */
    public static String getDirectionCode(String name){
        String code="";
        if (name.equals("未调查"))code="0";
        else if (name.equals("双向"))code="1";
        else if (name.equals("顺方向"))code="2";
        else if (name.equals("逆方向"))code="3";
        return code;
    }

    /**
     * Inverse of getDirectionCode for the codes "0" to "3"; for example "3" returns 逆方向, and
     * getDirectionCode(逆方向) returns "3".
     */
    public static String getDirection(String code){
        String name="";
        if (code.equals("0"))name="未调查";
        else if (code.equals("1"))name="双向";
        else if (code.equals("2"))name="顺方向";
        else if (code.equals("3"))name="逆方向";
        return name;
    }

    /**
     * Unlike the status and direction lists, the index here is not the code. Index 0, 无属性, maps to
     * "01" and index 16, 环岛, maps to "00", so callers must go through getFormCode rather than use
     * the position.
     */
    public static ArrayList<String> getForms() {
        ArrayList<String> forms=new ArrayList<>();
        forms.add("无属性");
        forms.add("交叉点内");
        forms.add("连接高速与其他等级道路之间的道路");
        forms.add("高速之间的连接道路");
        forms.add("匝道");
        forms.add("主辅路出入口");
        forms.add("调头路");
        forms.add("停车区");
        forms.add("服务区");
        forms.add("提前左转");
        forms.add("提前右转");
        forms.add("隧道");
        forms.add("步行街");
        forms.add("上下线分离");
        forms.add("桥");
        forms.add("风景路线");
        forms.add("环岛");
        forms.add("公交专用道");
        forms.add("辅路");
        forms.add("区域内道路");
        forms.add("虚拟链接路");
        forms.add("停车位引导路");
        forms.add("停车场出入口连接路");
        forms.add("全封闭道路");
        forms.add("未定义交通区域");
        forms.add("POI连接路");
        return forms;
    }

    /**
     * Each of the 26 names gets a two-character lowercase code, for example 匝道 at index 4 of
     * getForms returns "0b". Matching is case-sensitive, and an unknown name returns the empty
     * string.
     */
    public static String getFormCode(String form){
        String code="";

        if(form.equals("无属性"))code="01";
        else if(form.equals("交叉点内"))code="04";
        else if(form.equals("连接高速与其他等级道路之间的道路"))code="05";
        else if(form.equals("高速之间的连接道路"))code="03";
        else if(form.equals("匝道"))code="0b";
        else if(form.equals("主辅路出入口"))code="17";
        else if(form.equals("调头路"))code="16";
        else if(form.equals("停车区"))code="06";
        else if(form.equals("服务区"))code="07";
        else if(form.equals("提前左转"))code="15";
        else if(form.equals("提前右转"))code="12";
        else if(form.equals("隧道"))code="0f";
        else if(form.equals("步行街"))code="09";
        else if(form.equals("上下线分离"))code="02";
        else if(form.equals("桥"))code="08";
        else if(form.equals("风景路线"))code="13";
        else if(form.equals("环岛"))code="00";
        else if(form.equals("公交专用道"))code="11";
        else if(form.equals("辅路"))code="0a";
        else if(form.equals("区域内道路"))code="14";
        else if(form.equals("虚拟链接路"))code="18";
        else if(form.equals("停车位引导路"))code="19";
        else if(form.equals("停车场出入口连接路"))code="1a";
        else if(form.equals("全封闭道路"))code="0c";
        else if(form.equals("未定义交通区域"))code="0d";
        else if(form.equals("POI连接路"))code="0e";

        return code;
    }

    /**
     * Inverse of getFormCode over the same 26 codes. All of them are distinct, so
     * getForm(getFormCode(name)) returns name for every entry of getForms. An uppercase code such
     * as "0B" matches nothing and yields the empty string.
     */
    public static String getForm(String code){
        String form="";

        if(code.equals("01"))form="无属性";
        else if(code.equals("04"))form="交叉点内";
        else if(code.equals("05"))form="连接高速与其他等级道路之间的道路";
        else if(code.equals("03"))form="高速之间的连接道路";
        else if(code.equals("0b"))form="匝道";
        else if(code.equals("17"))form="主辅路出入口";
        else if(code.equals("16"))form="调头路";
        else if(code.equals("06"))form="停车区";
        else if(code.equals("07"))form="服务区";
        else if(code.equals("15"))form="提前左转";
        else if(code.equals("12"))form="提前右转";
        else if(code.equals("0f"))form="隧道";
        else if(code.equals("09"))form="步行街";
        else if(code.equals("02"))form="上下线分离";
        else if(code.equals("08"))form="桥";
        else if(code.equals("13"))form="风景路线";
        else if(code.equals("00"))form="环岛";
        else if(code.equals("11"))form="公交专用道";
        else if(code.equals("0a"))form="辅路";
        else if(code.equals("14"))form="区域内道路";
        else if(code.equals("18"))form="虚拟链接路";
        else if(code.equals("19"))form="停车位引导路";
        else if(code.equals("1a"))form="停车场出入口连接路";
        else if(code.equals("0c"))form="全封闭道路";
        else if(code.equals("0d"))form="未定义交通区域";
        else if(code.equals("0e"))form="POI连接路";

        return form;
    }

    /**
     * Top-level layer names. Index i selects inner list i of getSubLayerCodes, so 地铁 at index 3
     * expands to its point, line and area sublayers. The bare names 地铁 and 水系 have no branch in
     * getLayerCode; only their sublayer names do.
     */
    public static ArrayList<String> getLayerCodes() {
        ArrayList<String> layercodes=new ArrayList<>();
        layercodes.add("地名地址");
        layercodes.add("道路");
        layercodes.add("铁路");
        layercodes.add("地铁");
        layercodes.add("水系");
        layercodes.add("居民地");
        layercodes.add("绿地");
        return layercodes;
    }

    /**
     * Seven inner lists parallel to getLayerCodes. The single-entry lists repeat the top-level
     * name, which getLayerCode accepts directly, while the subway and water groups split into
     * geometry variants. Every name here has a branch in getLayerCode.
     */
    public static ArrayList<ArrayList<String>> getSubLayerCodes() {
        ArrayList<ArrayList<String>> sublayercodes=new ArrayList<>();

        ArrayList<String> places =new ArrayList<>();
        places.add("地名地址");
        sublayercodes.add(places);

        ArrayList<String> roads =new ArrayList<>();
        roads.add("道路");
        sublayercodes.add(roads);

        ArrayList<String> railways =new ArrayList<>();
        railways.add("铁路");
        sublayercodes.add(railways);

        ArrayList<String> subways =new ArrayList<>();
        subways.add("地铁(点)");
        subways.add("地铁(线)");
        subways.add("地铁(面)");
        sublayercodes.add(subways);

        ArrayList<String> waters =new ArrayList<>();
        waters.add("水系(线)");
        waters.add("水系(标注线)");
        waters.add("水系(面)");
        sublayercodes.add(waters);

        ArrayList<String> residences =new ArrayList<>();
        residences.add("居民地");
        sublayercodes.add(residences);

        ArrayList<String> greens =new ArrayList<>();
        greens.add("绿地");
        sublayercodes.add(greens);
        return sublayercodes;
    }

    /**
     * Maps a sublayer name to its five-letter category code; for example 水系(标注线) gives HCTLN.
     * Names not produced by getSubLayerCodes, including the bare 地铁 and 水系, return the empty
     * string.
     */
    public static String getLayerCode(String layername){

        String layercode="";

        if(layername.equals("地名地址"))layercode="PLACE";
        else if(layername.equals("道路"))layercode="ROALN";
        else if(layername.equals("铁路"))layercode="RAILN";
        else if(layername.equals("地铁(线)"))layercode="SUBLN";
        else if(layername.equals("地铁(点)"))layercode="SUBPT";
        else if(layername.equals("地铁(面)"))layercode="SUBPL";
        else if(layername.equals("水系(线)"))layercode="HYDLN";
        else if(layername.equals("水系(标注线)"))layercode="HCTLN";
        else if(layername.equals("水系(面)"))layercode="HYDPL";
        else if(layername.equals("居民地"))layercode="RESPL";
        else if(layername.equals("绿地"))layercode="VEGPL";

        return layercode;
    }

    /**
     * Lists the eleven codes in the same order as the branches of getLayerCode, so each value
     * getLayerCode can return appears here exactly once. The subway codes run line, point, area
     * here, unlike the point, line, area order of getSubLayerCodes.
     */
    public static ArrayList<String> getCatogrys(){
        ArrayList<String> categorys=new ArrayList<>();
        categorys.add("PLACE");
        categorys.add("ROALN");
        categorys.add("RAILN");
        categorys.add("SUBLN");
        categorys.add("SUBPT");
        categorys.add("SUBPL");

        categorys.add("HYDLN");
        categorys.add("HCTLN");
        categorys.add("HYDPL");

        categorys.add("RESPL");
        categorys.add("VEGPL");

        return categorys;
    }

    /**
     * 地图编辑类型
     */
    public enum MapEditModel {
        /**
         * NONE means no feature is being added; each of the other three values adds one geometry
         * type.
         */
        NONE,
        ADDPNT,//增加点
        ADDLIN,//增加线
        ADDREG//增加面
    }

    /**
     * Starts from "0", so the _no item and any unrelated id all return "0"; only id_item_ishs_yes
     * returns "1".
     */
    public static String getIsHs(int id){
        String ishs="0";
        switch (id){
            case R.id.id_item_ishs_yes:
                ishs="1";
                break;
            case R.id.id_item_ishs_no:
                break;
        }

        return ishs;
    }

    /**
     * Same pattern as getIsHs: "1" only for id_item_open_yes, and "0" for every other id.
     */
    public static String getOpenType(int id){
        String openType="0";
        switch (id) {
            case R.id.id_item_open_yes:
                openType="1";
                break;
            case R.id.id_item_open_no:
                break;
        }
        return openType;
    }

    /**
     * Only id_item_trans_yes changes the default. The result is "1" for that id, and "0" for the
     * other three listed ids and for any id not listed.
     */
    public static String getTransType(int id){
        String trans="0";

        switch (id){
            case R.id.id_item_open_yes:
                break;
            case R.id.id_item_open_no:
                break;
            case R.id.id_item_trans_yes:
                trans="1";
                break;
            case R.id.id_item_trans_no:
                break;
        }

        return trans;
    }
}
