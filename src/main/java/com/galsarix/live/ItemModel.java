/*
 * Pairs a row type with an untyped payload that the caller must cast.
 */
package com.galsarix.live;

/**
 * 聊天列表的一行：type 为行的类型，object 为该行的数据
 */
public class ItemModel {

    public int type;
    public Object object;

    public ItemModel(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}
