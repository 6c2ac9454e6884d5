package me.crosswall.photo.pick.model;

// Small working replacement for the photo picker library (not served): the colours of the ad cell
// in the grid. There is no ad service, so the grid holds them without showing an ad.

import android.content.Context;

public class NativeSettings {

    public int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;
    public boolean ctaStroke, ctaRadius;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
        bgdColor = color;
    }

    public void setNativeTitleColor(int color) {
        titleColor = color;
    }

    public void setNativeCtaTextColor(int color) {
        ctaTextColor = color;
    }

    public void setNativeCtaBgdColor(int color) {
        ctaBgdColor = color;
    }

    public void setNativeCtaStroke(boolean stroke) {
        ctaStroke = stroke;
    }

    public void setNativeCtaStrokeColor(int color) {
        ctaStrokeColor = color;
    }

    public void setNativeCtaRadius(boolean radius) {
        ctaRadius = radius;
    }
}
