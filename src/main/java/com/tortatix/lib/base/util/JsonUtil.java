/*
 * Serializes and deserializes with Gson and builds the JSON for tag updates: an object with the
 * single key "update", whose value is a list of three-element arrays [key, {"color": index},
 * text]. Both formatUpdateTagJson overloads assemble that nested Map/List structure and pass it to
 * toJson.
 */
package com.tortatix.lib.base.util;

import com.google.gson.Gson;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.util.msgtag.TagIconUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    public static String formatUpdateTagJson(List<MessageTagStyle> changedList) {
        Map<String, List<List<?>>> map = new HashMap<>();

        List<List<?>> contentList = new ArrayList<>();

        // One entry per changed style, in list order; an empty list gives {"update":[]}. The color
        // is stored as the index that getTagBgColorIndex returns for circleBackground, not as the
        // color value itself.
        for (MessageTagStyle messageTagStyle : changedList) {
            List<Object> tempItemList = new ArrayList<>();
            tempItemList.add(messageTagStyle.key);
            Map<String, Integer> colorMap = new HashMap<>();
            colorMap.put("color", TagIconUtil.Companion.getTagBgColorIndex(messageTagStyle.circleBackground));
            tempItemList.add(colorMap);
            tempItemList.add(messageTagStyle.text);
            contentList.add(tempItemList);
        }
        map.put("update", contentList);

        return JsonUtil.toJson(map);

    }

    /**
     * 创建标签的json格式
     *
     * @param content
     * @param key
     * @param index
     * @return
     */
    public static String formatUpdateTagJson(String content, String key, int index) {
        // Single-entry form of the overload above, with the color index supplied directly by the
        // caller.
        Map<String, List<List<?>>> map = new HashMap<>();

        List<List<?>> contentList = new ArrayList<>();

        List<Object> tempItemList = new ArrayList<>();
        tempItemList.add(key);
        Map<String, Integer> colorMap = new HashMap<>();
        colorMap.put("color", index);
        tempItemList.add(colorMap);
        tempItemList.add(content);
        contentList.add(tempItemList);

        map.put("update", contentList);

        return JsonUtil.toJson(map);

    }

    public static String toJson(Object obj) {
        // A Gson instance with default settings is created on each call, so no serializer state is
        // kept between calls.
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Gson returns null for null or empty input. The result takes the type the caller assigns
     * it to.
     */
    public static <T> T fromJson(String jsonString, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, type);
    }
}
