/*
 * A singleton set of captcha factories. The private constructor builds them once, and each getter
 * returns the same instance, so all callers share their settings and any state they keep. The
 * constructor completes the configuration begun by the field initialisers: the background colour
 * factory, the font size range and random style, and the word alphabet and length.
 */
package com.talvivex.solar.utils.random;

import org.patchca.background.BackgroundFactory;
import org.patchca.background.SingleColorBackgroundFactory;
import org.patchca.color.ColorFactory;
import org.patchca.filter.FilterFactory;
import org.patchca.font.FontFactory;
import org.patchca.font.RandomFontFactory;
import org.patchca.text.renderer.BestFitTextRenderer;
import org.patchca.text.renderer.TextRenderer;
import org.patchca.word.AdaptiveRandomWordFactory;
import org.patchca.word.WordFactory;

/**
 * The original look, with the same factories as {@link PatchcaRandom}'s init: hue-stepping
 * background, fixed-size random-style fonts, line-and-point ripple filter, best-fit text and
 * four-character words.
 */
public class OriginalSchema implements CheckCodeSchema {
    /**
     * Created when the class is initialised, so the constructor runs only once per class loader.
     */
    public static final OriginalSchema INSTANCE = new OriginalSchema();

    /**
     * Lower-case f, i and l and upper-case O are absent, so words are drawn from the remaining 58
     * characters.
     */
    private static final String CHARACTERS = "0123456789abcdeghjkmnopqrstuvwxyzABCDEFGHIJKLMNPQRSTUVWXYZ";

    private final SingleColorBackgroundFactory backgroundFactory = new SingleColorBackgroundFactory();
    private final RandomFontFactory fontFactory = new RandomFontFactory(new String[] { "Verdana", "Tahoma", "Courier New" });
    private final ColorFactory fontColorFactory = new HSBColorFactory(0.65f, 0.3f, 0.4f, 128);
    private final LinePointRippleFilterFactory filterFactory = new LinePointRippleFilterFactory(new HSBColorFactory(0.45f, 0.5f, 0.8f, 128));
    private final TextRenderer textRenderer = new BestFitTextRenderer();
    private final AdaptiveRandomWordFactory wordFactory = new AdaptiveRandomWordFactory();

    private OriginalSchema() {
        backgroundFactory.setColorFactory(new HSBColorFactory(0.35f, 0.2f, 0.8f, 32));
        // Minimum and maximum are both 25, so the font size never varies; only the face and,
        // through setRandomStyle, the style change.
        fontFactory.setMinSize(25);
        fontFactory.setMaxSize(25);
        fontFactory.setRandomStyle(true);
        // These three settings must be applied before the factory produces a word, which is why
        // they are done here in the constructor and not later.
        wordFactory.setCharacters(CHARACTERS);
        wordFactory.setMinLength(4);
        wordFactory.setMaxLength(4);
    }

    public BackgroundFactory getBackgroundFactory() {
        return backgroundFactory;
    }

    public FontFactory getFontFactory() {
        return fontFactory;
    }

    public ColorFactory getFontColorFactory() {
        return fontColorFactory;
    }

    public FilterFactory getFilterFactory() {
        return filterFactory;
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    public WordFactory getWordFactory() {
        return wordFactory;
    }
}
