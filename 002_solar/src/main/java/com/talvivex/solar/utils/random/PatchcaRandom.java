/*
 * Provides one shared captcha generator over patchca's ConfigurableCaptchaService. The constructor
 * installs the background, font, word, colour and filter factories, and render writes an image to
 * the caller's stream and returns its challenge text. The setters change that shared
 * configuration, so their effects reach every later caller.
 */
package com.talvivex.solar.utils.random;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.patchca.background.SingleColorBackgroundFactory;
import org.patchca.color.ColorFactory;
import org.patchca.font.RandomFontFactory;
import org.patchca.service.ConfigurableCaptchaService;
import org.patchca.utils.encoder.EncoderHelper;
import org.patchca.word.AdaptiveRandomWordFactory;

public class PatchcaRandom {

    /**
     * Writes 200 sample images to a fixed folder and prints each challenge, reusing the singleton
     * each time.
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < 200; i++) {
            PatchcaRandom random = PatchcaRandom.getInstance();
            FileOutputStream out = new FileOutputStream("C:\\Users\\user\\Desktop\\test\\" + i + ".png");
            System.out.println(random.render(out));
            out.close();
        }
    }

    private static final Log LOGGER = LogFactory.getLogger(PatchcaRandom.class);
    private static int DEFAULT_FONT_SIZE = 25;
    private static int DEFAULT_WORD_LENGTH = 4;
    private static int DEFAULT_WIDTH = 80;
    private static int DEFAULT_HEIGHT = 35;
    private static final String DEFAULT_CHARACTERS = "0123456789abcdeghjkmnopqrstuvwxyzABCDEFGHIJKLMNPQRSTUVWXYZ";

    private ConfigurableCaptchaService service = new ConfigurableCaptchaService();
    private SingleColorBackgroundFactory backgroundFactory = new SingleColorBackgroundFactory();
    private LinePointRippleFilterFactory filterFactory = new LinePointRippleFilterFactory();
    /**
     * This is declared after the DEFAULT_ statics because static initializers run in textual
     * order. If it came earlier, the constructor would read the numeric defaults as zero.
     */
    private static final PatchcaRandom patchcaRandom = new PatchcaRandom();

    private CheckCodeSchema schema;

    private PatchcaRandom() {
        this.schema = OriginalSchema.INSTANCE;
        // Instance field initializers run before this body, so init already sees fontSize 25,
        // length 4 and the three factories.
        init();
        service.setBackgroundFactory(backgroundFactory);
        service.setFilterFactory(filterFactory);
        service.setWidth(DEFAULT_WIDTH);
        service.setHeight(DEFAULT_HEIGHT);
    }

    public static PatchcaRandom getInstance() {
        return patchcaRandom;
    }

    /**
     * Changes the suffix on the one shared instance, so the suffix also applies to later
     * getInstance() callers.
     */
    public static PatchcaRandom getInstance(String suffix) {
        patchcaRandom.setSuffix(suffix);
        return patchcaRandom;
    }

    /**
     * 将图片交给外面进行输出,不在这里进行终端
     */
    public String render(OutputStream out) {
        try {
            // The suffix is passed as the image format. The returned string is the challenge text
            // drawn in the image.
            return EncoderHelper.getChallangeAndWriteImage(service, suffix, out);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            // IO failures are logged and then rethrown unchecked under the message key
            // error.patchca.render.
            throw new SolarException("error.patchca.render", e);
        }
    }

    private void init() {
        // The background hue starts at 0.35 and cycles in 32 steps, with low saturation and high
        // brightness.
        ColorFactory randomBackgroundColorFactory = new HSBColorFactory(0.35f, 0.2f, 0.8f, 32);
        backgroundFactory.setColorFactory(randomBackgroundColorFactory);

        RandomFontFactory fontFactory = new RandomFontFactory(new String[] { "Verdana", "Tahoma", "Courier New" });
        fontFactory.setMinSize(fontSize);
        fontFactory.setMaxSize(fontSize);
        fontFactory.setRandomStyle(true);
        service.setFontFactory(fontFactory);

        // Text colours are darker than the background and step the hue by 1/128 per getColor call.
        ColorFactory fontColorFactory = new HSBColorFactory(0.65f, 0.3f, 0.4f, 128);
        service.setColorFactory(fontColorFactory);

        AdaptiveRandomWordFactory wordFactory = new AdaptiveRandomWordFactory();
        // The character set omits f, i, l and uppercase O. Because min and max match, every word
        // has exactly length characters.
        wordFactory.setCharacters(DEFAULT_CHARACTERS);
        wordFactory.setMinLength(length);
        wordFactory.setMaxLength(length);
        service.setWordFactory(wordFactory);

        // The curves drawn before the ripple get their own colour sequence through the filter
        // factory's curve op.
        ColorFactory filterColorFactory = new HSBColorFactory(0.45f, 0.5f, 0.8f, 128);
        filterFactory.setColorFactory(filterColorFactory);
    }

    private int fontSize = DEFAULT_FONT_SIZE;
    private int length = DEFAULT_WORD_LENGTH;
    private String suffix = "png";

    public CheckCodeSchema getSchema() {
        return schema;
    }

    public void setSchema(CheckCodeSchema schema) {
        this.schema = schema;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Also applied to the font factory that init built, so it takes effect on the next image.
     */
    public void setFontSize(int fontSize) {
        // The casts hold because init is the only place in this class that sets the service's font
        // factory.
        this.fontSize = fontSize;
        ((RandomFontFactory) service.getFontFactory()).setMinSize(fontSize);
        ((RandomFontFactory) service.getFontFactory()).setMaxSize(fontSize);
    }

    public int getWidth() {
        return service.getWidth();
    }

    /**
     * Width and height are kept only in the service, so these accessors read and write it
     * directly.
     */
    public void setWidth(int width) {
        service.setWidth(width);
    }

    public int getHeight() {
        return service.getHeight();
    }

    public void setHeight(int height) {
        service.setHeight(height);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
        ((AdaptiveRandomWordFactory) service.getWordFactory()).setMinLength(length);
        ((AdaptiveRandomWordFactory) service.getWordFactory()).setMaxLength(length);
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        // Takes effect at the next render, where it is passed as the image format.
        this.suffix = suffix;
    }
}
