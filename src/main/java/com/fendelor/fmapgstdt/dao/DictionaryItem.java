/*
 * Holds one dictionary entry's code and name as plain strings, both empty until set, with only
 * getters and setters.
 */
package com.fendelor.fmapgstdt.dao;

/**
 * 字典项：编码和名称
 */
public class DictionaryItem {

    private String code = "";
    private String name = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
