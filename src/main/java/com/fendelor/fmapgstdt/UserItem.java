/*
 * Plain holder for one account's fields; all fields are public and are read or written directly.
 */
package com.fendelor.fmapgstdt;

/**
 * 账户信息
 */

public class UserItem {

    /**
     * 本系统中的人员ID
     */
    public String id;
    /**
     * 登录账号
     */
    public String account;
    /**
     * 账号名字 用于登录后显示
     */
    public String username;
    /**
     * 登录密码
     */
    public String password ;
    /**
     * 保密字段
     */
    public String salt ;
    /**
     * 头像路径
     */
    public String picUrl ;
    /**
     * 组织机构ID
     */
    public String orgId ;

    /**
     * Every field starts as an empty string, so readers get "" rather than null before values are
     * assigned.
     */
    public UserItem(){
        id = "";
        account = "";
        username = "";
        password = "";
        salt = "";
        picUrl = "";
        orgId = "";
    }
}
