/*
 * Wraps a job message with a named color and maps that name to Android background and text colors.
 * The colors are resolved from the app's theme resources on first request, and the pair is then
 * cached in fields.
 */
package com.torravan.common.model.job;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

public class AJobMessage extends JsonObj {
    public static final String RED = "RED";
    public static final String GREEN = "GREEN";
    public static final String YELLOW = "YELLOW";
    public static final String CLEAR = "CLEAR";

    public String message;
    private String color;
    /**
     * -1 marks a color not yet resolved; the getters call initializeColors when they see it.
     */
    private int bgColor = -1;
    private int textColor = -1;

    public AJobMessage(JSONObject json) {
        super(json);

        if (!this.isEmpty) {
            message = AJSONObject.optString(json, "message");
            color = AJSONObject.optString(json, "color");
        }
    }

    public int getBackgroundColor(Context context) {
        if(bgColor == -1){
            initializeColors(context);
        }
        return bgColor;
    }

    public int getTextColor(Context context) {
        if(textColor == -1){
            initializeColors(context);
        }
        return textColor;
    }

    private void initializeColors(Context context){
        // A missing color name is treated as CLEAR, which falls through to the transparent
        // background and black text defaults.
        int[] colors = colorFromInfo(context, color == null ? CLEAR : color);
        bgColor = colors[0];
        textColor = colors[1];
    }

    /**
     * Matching is exact and case-sensitive: RED gives theme red with white text, GREEN and YELLOW
     * give their theme colors with black text, and any other name keeps transparent and black.
     * color must be non-null.
     */
    public int[] colorFromInfo(Context context, String color) {
        int bgColor = Color.TRANSPARENT;
        int textColor = Color.BLACK;
        if (color.equals(RED)) {
            bgColor = ContextCompat.getColor(context, R.color.theme_red);
            textColor = Color.WHITE;
        } else if (color.equals(GREEN)) {
            bgColor = ContextCompat.getColor(context, R.color.theme_green);
        } else if (color.equals(YELLOW)) {
            bgColor = ContextCompat.getColor(context, R.color.theme_yellow);
        }
        return new int[]{bgColor,textColor};
    }
}
