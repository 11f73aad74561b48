/*
 * Converts between lists and comma-joined strings, treating a null list the same as an empty one.
 */
package cn.obtenex.mc.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * List的相关操作工具类
 */
public class ListUtils {
    private static final String TAG   = ListUtils.class.getName();
    
    /**
     * 判断集合是否为空
     * @param list
     * @return
     */
    public static boolean isListEmpty(List list)
    {
        return list == null || list.size() == 0;
    }
    
    /**
     * list集合转字符串
     * @param list
     * @return
     */
    public static String listToString(List list){
        if(!isListEmpty(list)){
            StringBuilder sb = new StringBuilder();  
            int num =0;
            for(Object obj:list){
                if(num==0){
                    // The separator goes before every element except the first: [a, b, c] gives
                    // "a,b,c". Elements are not escaped, so an element that contains a comma
                    // splits into two on the way back.
                    sb.append(obj.toString());
                }else{
                    sb.append(","+obj.toString());
                }
                num++;
            }  
            return sb.toString();
        }else{
            return "";
        }
    }
    
    /**
     * 字符串转list集合
     * @param string
     * @return
     */
    public static List<String> stringToList(String string){
        List list=null;
        if(TextUtils.isEmpty(string)){
            // Null or empty input gives null, not an empty list.
            list=null;
        }else{
             String[] splits = string.split(",");  
             // split drops trailing empty pieces, so "a,b," gives [a, b]. The result is a
             // fixed-size list backed by the array.
             list = Arrays.asList(splits);
        }
        return list;
    }
    
}
