/*
 * Extracts plain text and image URLs from a JSON document whose root object holds a "content"
 * array of nodes. Each node has a "type" and may carry its own nested "content" array, text in
 * "text" and image attributes in "attrs". The public methods parse the root and hand the array to
 * recursive depth-first walkers: one concatenates text, or stops at the first non-empty text for a
 * title, and the other collects attrs.src of image nodes. Errors are swallowed, so bad input
 * yields an empty string, null or a partial result instead of an exception. getTitle and
 * getSummary build on getContent and truncate its output.
 */
package com.tortatix.lib.base.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonContentParseHelper {


    /**
     * The title is the first non-empty text found depth-first, cut to 50 chars; e.g. a 70-char
     * first text node gives its first 50 chars.
     */
    public String getTitle(String jsonContent){
       String contentResult = getContent(jsonContent,true);

        if (contentResult == null){
            return "";
        }
        return contentResult.length() > 50 ? contentResult.substring(0,50):contentResult;
    }

    public String getSummary(String jsonContent){
        String summary = "";

        String titil = getTitle(jsonContent);
        String contentResult = getContent(jsonContent,false);
        if (TextUtils.isEmpty(contentResult)){
            return summary;
        }
        // replace removes every occurrence of the possibly truncated title from the full text, so
        // after a 50-char cut the rest of that first node stays in the summary; an empty title
        // leaves the text unchanged. At most 200 chars are kept.
        summary = contentResult.replace(titil,"");
        return summary.length() > 200 ? summary.substring(0,200):summary;
    }

    public List<String> getImageListFromJson(String jsonContent){
        if (TextUtils.isEmpty(jsonContent)){
            return null;
        }
        try {
            // The root must be an object with a "content" array; otherwise getJSONArray throws and
            // null is returned.
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONArray content = jsonObject.getJSONArray("content");

            return getImageListFromJsonArray(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private List<String> getImageListFromJsonArray(JSONArray jsonArray) {
        // Returns null, not an empty list, for a missing or empty array; a non-empty array without
        // images gives an empty list.
        if (jsonArray == null || jsonArray.length() == 0){
            return null;
        }

        List<String> resultList = new ArrayList<>();

        try {
            for (int i=0;i<jsonArray.length();i++){
                Object object = jsonArray.get(i);
                if (object != null && object instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)object;

                    // An image node contributes attrs.src only when it is a string, and its own
                    // content is not searched. Any other node with a content array is searched
                    // recursively, so images come out in document order.
                    if (jsonObject.has("type") && "image".equals(jsonObject.getString("type"))){

                        if (jsonObject.has("attrs") && jsonObject.get("attrs") instanceof JSONObject){
                            JSONObject attrs = jsonObject.getJSONObject("attrs");
                            if (attrs.has("src") && attrs.get("src") instanceof String){
                                resultList.add(attrs.getString("src"));
                            }
                        }
                    }else if (jsonObject.has("content") && jsonObject.get("content") instanceof JSONArray){
                        List<String> children = getImageListFromJsonArray(jsonObject.getJSONArray("content"));
                        if (children != null && children.size() >0)
                            resultList.addAll(children);

                    }
                }

            }
        }catch (Exception e){

        }

        // An exception mid-walk ends the loop but keeps the images already collected.
        return resultList;
    }

    /**
     * With returnOnlyTitle the walk stops at the first non-empty text, searching nested objects
     * and bare nested arrays depth-first. Otherwise every non-empty text is concatenated without
     * separators, e.g. nodes "Hi" and "there" give "Hithere".
     */
    private String getContentFromJsonArray(JSONArray jsonArray,boolean returnOnlyTitle) {
        String contentResult = "";
        if (jsonArray == null || jsonArray.length() == 0) {
            return contentResult;
        }

        try {
            for (int i=0;i<jsonArray.length();i++){
                Object object = jsonArray.get(i);
                if (object != null && object instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)object;

                    // getString throws if a text node has no "text" key; the outer catch then ends
                    // the walk with what was gathered so far.
                    if (jsonObject.has("type") && "text".equals(jsonObject.getString("type"))){
                        String str = jsonObject.getString("text");
                        if (!TextUtils.isEmpty(str)){
                            if (returnOnlyTitle){
                                contentResult = str;
                                break;
                            }else {
                                contentResult += str;
                            }
                        }
                    }else if (jsonObject.has("content") && jsonObject.get("content") instanceof JSONArray){
                        contentResult += getContentFromJsonArray(jsonObject.getJSONArray("content"),returnOnlyTitle);
                    }
                }else if (object != null && object instanceof JSONArray) {
                    contentResult += getContentFromJsonArray((JSONArray)object,returnOnlyTitle);
                }

                // Needed because text found in a nested call is appended rather than returned;
                // this break stops scanning siblings once any title text exists.
                if (returnOnlyTitle && !TextUtils.isEmpty(contentResult)){
                    break;
                }
            }
        }catch (Exception e){

        }

        return contentResult;
    }


    /**
     * Gives the same result as getImageListFromJson: null for empty input, malformed JSON or a
     * missing content array.
     */
    public List<String> getImageList(String jsonContent){
        List<String> list = null;

        if (TextUtils.isEmpty(jsonContent)){
            return list;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONArray content = jsonObject.getJSONArray("content");
            return getImageListFromJsonArray(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
    }

    /**
     *
     * @param jsonContent
     * @param returnOnlyTitle  true 只返回第一段文本（标题）  false 返回全部文本
     * @return
     */
    public String getContent(String jsonContent,boolean returnOnlyTitle){
        String contentResult = "";

        // Returns an empty string, not null, for empty input, malformed JSON or a missing content
        // array, so callers can use the result directly.
        if (TextUtils.isEmpty(jsonContent)){
            return contentResult;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONArray content = jsonObject.getJSONArray("content");

            return getContentFromJsonArray(content,returnOnlyTitle);
        } catch (JSONException e) {
            e.printStackTrace();
            return contentResult;
        }
    }

    public String getFirstImageUrl(String jsonContent){
        String url = "";

        try {
            // Any exception, from malformed JSON to a missing content array, leaves the
            // empty-string default; only the first image in document order is returned.
            JSONObject jsonObject = new JSONObject(jsonContent);
            JSONArray content = jsonObject.getJSONArray("content");
            List<String> list = getImageListFromJsonArray(content);
            if (list != null && list.size() >0){
                return list.get(0);
            }
        }catch (Exception e){

        }

        return url;
    }

    private String getTitleFromContentArray(JSONArray jsonArray) {
        String title = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object; the per-element catch
                // skips only that element and continues.
                JSONObject tmp = jsonArray.getJSONObject(i);

                // Only the first element is tested as a styled title: its first mark must be bold,
                // and its second a fontSize of exactly "24px", with non-empty text. Otherwise
                // every top-level text node is concatenated, and nested content is not searched.
                if (i == 0 && "text".equals(tmp.get("type")) && tmp.has("marks")){
                    JSONArray marks = tmp.getJSONArray("marks");
                    if (marks.length() > 1){
                        JSONObject o0 = (JSONObject)marks.get(0);
                        if (o0.has("type") && "bold".equals(o0.get("type"))){
                            JSONObject o1 = (JSONObject)marks.get(1);
                            if (o1.has("type") && "fontSize".equals(o1.get("type")) && o1.has("attrs")){
                                JSONObject attrs = (JSONObject)o1.get("attrs");
                                if (attrs.has("fontSize") && "24px".equals(attrs.get("fontSize")) && tmp.has("text") && !TextUtils.isEmpty(tmp.getString("text"))){
                                    return tmp.getString("text");
                                }
                            }
                        }
                    }
                }

                if ("text".equals(tmp.getString("type"))) {
                    String str = tmp.getString("text");
                    if (!TextUtils.isEmpty(str)) {
                        title += str;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return title;
    }


    private String getSummaryFromContentArray(JSONArray jsonArray) {
        String summary = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject tmp = jsonArray.getJSONObject(i);
                if ("text".equals(tmp.getString("type"))) {
                    String str = tmp.getString("text");
                    // The length is checked before appending, so the summary can pass 50: e.g. 40
                    // chars plus a 30-char node gives 70, and the next text node returns it.
                    if (summary.length() >= 50){
                        return summary;
                    }else if (!TextUtils.isEmpty(str)){
                        summary += str;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return summary;
    }

    private String getImageUrlFromContentArray(JSONArray contentParagraph) {
        String url = "";
        try {
            for (int i = 0; i < contentParagraph.length(); i++) {
                JSONObject tmp = (JSONObject) contentParagraph.get(i);
                // Looks only at top-level image nodes and one level into paragraph nodes, and
                // returns attrs.thumbnail of the first image found.
                if ("paragraph".equals(tmp.getString("type"))) {
                    JSONArray data = (JSONArray) tmp.get("content");
                    for (int j = 0; j < data.length(); j++) {
                        // Casts and missing keys throw into the outer catch, which abandons the
                        // scan and returns "", so one malformed element hides every image after
                        // it.
                        JSONObject o = (JSONObject) data.get(j);
                        if (o.getString("type").equals("image")) {
                            return o.getJSONObject("attrs").getString("thumbnail");
                        }
                    }

                } else if (tmp.getString("type").equals("image")) {
                    return tmp.getJSONObject("attrs").getString("thumbnail");
                }
            }
        } catch (Exception e) {

        }
        return url;
    }



}
