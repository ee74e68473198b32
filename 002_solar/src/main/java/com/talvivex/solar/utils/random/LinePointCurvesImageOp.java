/*
 * Adds noise after CurvesImageOp has done its work. It draws into the image returned by
 * super.filter and returns that same image, so the lines and points lie on top of the curve.
 */
package com.talvivex.solar.utils.random;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.patchca.filter.library.CurvesImageOp;

/**
 * Draws the inherited curve, then a few noise lines and points, all in the colour factory's colours.
 */
public class LinePointCurvesImageOp extends CurvesImageOp {
    private static final int LINES = 3;
    private static final int POINTS = 40;

    private final Random random = new Random();

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {
        BufferedImage image = super.filter(src, dest);
        int width = image.getWidth();
        int height = image.getHeight();
        Graphics2D g = image.createGraphics();
        try {
            for (int i = 0; i < LINES; i++) {
                // Line i and point i use colour index i, so the colour factory is asked for
                // indices 0 to 2 for lines and 0 to 39 for points.
                g.setColor(getColorFactory().getColor(i));
                // nextInt needs a positive bound, so an image of zero width or height makes this
                // throw IllegalArgumentException.
                g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
            }
            for (int i = 0; i < POINTS; i++) {
                g.setColor(getColorFactory().getColor(i));
                g.fillRect(random.nextInt(width), random.nextInt(height), 1, 1);
            }
        } finally {
            // The finally block releases the graphics context even when drawing throws.
            g.dispose();
        }
        return image;
    }
}
