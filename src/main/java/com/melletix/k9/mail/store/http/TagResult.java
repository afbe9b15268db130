/*
 * Holds a raw tag list parsed as nested lists and turns it into TagBean objects on demand through
 * getTags. isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagResult implements Serializable {

    public boolean isOk(){return "S_OK".equals(code);}

    public String code;
    public String message;
    public List<TagBean> tagList;

    public ArrayList<ArrayList<Object>> var;

    // Each raw entry is [name, {"color": n}]; the color map is optional.
    public List getTags(){
        if (var==null) return tagList=new ArrayList<>();
        if (tagList==null) tagList=new ArrayList<>();
        // The same list object is cleared and refilled on each call, so a list returned earlier
        // changes too.
        tagList.clear();
        for (ArrayList<Object> list:var){
            int r;
            String n;
            // Entries that are null, empty or lack a leading string are skipped.
            if (list!=null&&list.size()>0&&list.get(0) instanceof String){
                n=(String)list.get(0);
                r=0;
                if (list.size()>1&&list.get(1)instanceof Map){
                    Map<String,Object> map= (Map<String, Object>) list.get(1);
                    // The color value must be a Double, which intValue truncates, so 3.0 gives
                    // color 3; a value of any other type throws ClassCastException.
                    if (map.containsKey("color"))
                        r= ((Double) map.get("color")).intValue();
                }
                tagList.add(new TagBean(n,r));
            }
        }
        return tagList;
    }

    public class TagBean implements Serializable{
        public String name;
        public int color;

        public TagBean(String name,int color){
            this.name=name;
            this.color=color;
        }
    }
}
