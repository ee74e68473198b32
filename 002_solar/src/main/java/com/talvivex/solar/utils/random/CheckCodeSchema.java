/*
 * Declares the patchca factories and renderer that together describe one captcha style:
 * background, font, font colour, filters, text rendering and word generation.
 */
package com.talvivex.solar.utils.random;

import org.patchca.background.BackgroundFactory;
import org.patchca.color.ColorFactory;
import org.patchca.filter.FilterFactory;
import org.patchca.font.FontFactory;
import org.patchca.text.renderer.TextRenderer;
import org.patchca.word.WordFactory;

public interface CheckCodeSchema {
    public BackgroundFactory getBackgroundFactory();

    public FontFactory getFontFactory();

    public ColorFactory getFontColorFactory();

    public FilterFactory getFilterFactory();

    public TextRenderer getTextRenderer();

    public WordFactory getWordFactory();
}
