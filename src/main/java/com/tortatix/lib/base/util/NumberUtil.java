/*
 * Static helpers for integer lists and numeric strings: a fixed-step check, a loose
 * digits-and-one-dot test, and parsers that fall back to zero instead of throwing.
 */
package com.tortatix.lib.base.util;

import android.text.TextUtils;

import java.util.List;

public class NumberUtil {

    /**
     * 判断{@code numbers} 中的数据是否符合等差数列
     * @param numbers
     * @param intervalDifference 等差
     * @return
     */
    public static boolean isSequence(List<Integer> numbers, int intervalDifference){
        // Null, empty or one-element lists are not sequences. For example, [2,4,6] with step 2
        // passes, while [2,4,7] fails at index 2.
        if(numbers == null || numbers.isEmpty())
            return false;

        int size = numbers.size();
        if(size == 1)
            return false;

        for (int i = 1; i < size; i++) {
            if(numbers.get(i) - numbers.get(i - 1) != intervalDifference)
                return false;
        }

        return true;
    }

    /**
     * 是否为数字（只含数字和小数点）
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        // Accepts digits with at most one dot anywhere: "3.5", ".5" and "5." pass; "", ".",
        // "1.2.3" and "-5" fail.
        return !TextUtils.isEmpty(str) && !".".equals(str) && str.indexOf('.') == str.lastIndexOf('.')
                && TextUtils.isDigitsOnly(str.replace(".", ""));
    }

    public static boolean isSameNum(String address , Long id){
        if(id!=null&&id.toString()!=null){
            return id.toString().equals(address);
        }else {
            return false;
        }

    }

    public static int pauseInt(String str){
        int intModel=0;
        if(!TextUtils.isEmpty(str)&&NumberUtil.isNumber(str)){
            if(str.contains(".")){
                // Truncates toward zero, so "3.9" gives 3 and ".5" gives 0; values beyond the int
                // range clamp to Integer.MAX_VALUE.
                intModel=(int)Double.parseDouble(str);
            }else {
                try {
                    intModel=Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    // Digit strings too long for an int, such as "99999999999", fall back to 0.
                    intModel=0;
                }
            }
        }
        return intModel;
    }

    public static Long pauseLong(String str){
        Long intModel=0L;
        if(!TextUtils.isEmpty(str)&&NumberUtil.isNumber(str)){
            if(str.contains(".")){
                intModel=(long)Double.parseDouble(str);
            }else {
                try {
                    intModel=Long.parseLong(str);
                } catch (NumberFormatException e) {
                    intModel=0L;
                }
            }
        }else {
            intModel=new Long(0);
        }
        return intModel;
    }
}
