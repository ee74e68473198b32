/*
 * Supplies patchca colours by stepping around the hue circle. getColor returns the current hue at
 * fixed saturation and brightness, then advances the hue by 1/count. The seed is ignored, so the
 * colours depend only on call order.
 */
package com.talvivex.solar.utils.random;

import java.awt.Color;
import java.util.Random;

import org.patchca.color.ColorFactory;

public class HSBColorFactory implements ColorFactory {
    private float startHue;
    private float step;

    private float brightness;
    private float saturation;

    public HSBColorFactory() {
        this(new Random().nextFloat(), new Random().nextFloat(), new Random().nextFloat(), 16);
    }

    public HSBColorFactory(float startHue, float saturation, float brightness, int count) {
        this.startHue = startHue;
        this.saturation = saturation;
        this.brightness = brightness;
        setCount(count);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setCount(int count) {
        step = 1f / count;
    }

    public void setStartHue(float startHue) {
        this.startHue = startHue;
    }

    private void nextHue() {
        startHue += step;
        // With count 32 the step is 0.03125, so a hue of 0.99 becomes 1.02125 and then wraps to
        // 0.02125.
        if (startHue > 1) {
            startHue -= 1f;
        }
    }

    @Override
    public Color getColor(int seed) {
        Color color = Color.getHSBColor(startHue, saturation, brightness);
        nextHue();
        return color;
    }
}
