/*
 * Maps a priority name to drawable and color resources, and builds circle drawables from them.
 * Each constant supplies three resource ids through the abstract getters. getColor, getLightColor
 * and getCircleDrawable resolve those ids against a Context, so the actual colors come from the
 * app's resources. getType converts a string, such as one read from JSON, into a constant and
 * falls back to Default.
 */
package com.torravan.common.model.job.actions;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.torravan.common.R;
import com.torravan.common.utility.Log;

public enum PriorityType {
    Default {
        @Override public int getButtonBackgroundResource() {
            return R.drawable.default_action_drawable;
        }

        @Override public int getColorResource() {
            return R.color.default_action_color;
        }

        @Override public int getLightColorResource() {
            return R.color.default_action_light_color;
        }
    },
    Success {
        @Override public int getButtonBackgroundResource() {
            return R.drawable.success_action_drawable;
        }

        @Override public int getColorResource() {
            return R.color.success_action_color;
        }

        @Override public int getLightColorResource() {
            return R.color.success_action_light_color;
        }
    },
    Info {
        @Override public int getButtonBackgroundResource() {
            return R.drawable.info_action_drawable;
        }

        @Override public int getColorResource() {
            return R.color.info_action_color;
        }

        @Override public int getLightColorResource() {
            return R.color.info_action_light_color;
        }
    },
    Warning {
        @Override public int getButtonBackgroundResource() {
            return R.drawable.warning_action_drawable;
        }

        @Override public int getColorResource() {
            return R.color.warning_action_color;
        }

        @Override public int getLightColorResource() {
            return R.color.warning_action_light_color;
        }
    },
    Danger {
        @Override public int getButtonBackgroundResource() {
            return R.drawable.danger_action_drawable;
        }

        @Override public int getColorResource() {
            return R.color.danger_action_color;
        }

        @Override public int getLightColorResource() {
            return R.color.danger_action_light_color;
        }
    };

    public abstract int getButtonBackgroundResource();
    public abstract int getColorResource();
    public abstract int getLightColorResource();

    public int getColor(Context context) {
        return ContextCompat.getColor(context, getColorResource());
    }

    public int getLightColor(Context context) {
        return ContextCompat.getColor(context, getLightColorResource());
    }

    /**
     * Builds a new oval on every call, filled with the light color and outlined with a 2-pixel
     * stroke in the main color; the setStroke width is in pixels, not dp.
     */
    public GradientDrawable getCircleDrawable(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getLightColor(context));
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(2, getColor(context));
        return gd;
    }

    /**
     * valueOf matches constant names exactly and case-sensitively, so "Success" maps to Success,
     * while "success" or null gives Default after logging. The result is never null, because type
     * starts as Default and both exceptions valueOf can throw are caught.
     */
    public static PriorityType getType(String priority) {
        PriorityType type = Default;
        try {
            type = PriorityType.valueOf(priority);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At getType(...) of PriorityType");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At getType(...) of PriorityType");
        }
        return type;
    }
}
