/*
 * Builds GradientDrawable backgrounds in code: getDrawable takes ready int colors and always sets
 * fill, stroke and corner radius, while createShape takes color strings and treats -1 as "not set"
 * for shape, radius and stroke width.
 */
package com.tortatix.lib.base.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {
    public static GradientDrawable getDrawable(int color, int strokeColor,
                                               int width, float corner) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(width, strokeColor);
        drawable.setCornerRadius(corner);
        return drawable;
    }

    public static GradientDrawable createShape(int _strokeWidth, int _roundRadius, int _shape, String _strokeColor, String _fillColor) {
        /*_shape GradientDrawable.OVAL 表示一个椭圆形
                GradientDrawable.RECTANGLE 默认 长方形
                GradientDrawable.LINE 直线
                GradientDrawable.RING 环形
            _strokeWidth 参数 边框的尺寸
            _roundRadius 参数 圆角的尺寸
        */
        int strokeColor = -1;
        // A null or empty stroke color keeps the -1 sentinel, which skips the stroke below.
        if(_strokeColor!=null && !_strokeColor.equals("")){
            strokeColor = Color.parseColor(_strokeColor);
        }
        // The fill color is required and must be a string Color.parseColor accepts, such as
        // #RRGGBB or #AARRGGBB; anything else throws.
        int fillColor = Color.parseColor(_fillColor);
        GradientDrawable gdShape = new GradientDrawable();
        gdShape.setColor(fillColor);
        if(-1==_shape){
            gdShape.setShape( GradientDrawable.RECTANGLE);
        }else{
            gdShape.setShape( _shape);
        }
        if(-1!=_roundRadius){
            gdShape.setCornerRadius( _roundRadius);
        }
        // The stroke is applied only when both a width and a color were given.
        if(-1!=_strokeWidth && -1!=strokeColor){
            gdShape.setStroke( _strokeWidth, strokeColor);
        }
        return gdShape;
    }
}
