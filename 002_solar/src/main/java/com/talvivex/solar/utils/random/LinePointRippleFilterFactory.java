/*
 * Extends patchca's ripple filter factory so that one curve-drawing image op runs before the
 * ripple. A colour factory passed in is handed to that op and is not kept here.
 */
package com.talvivex.solar.utils.random;

import java.awt.image.BufferedImageOp;
import java.util.ArrayList;
import java.util.List;

import org.patchca.color.ColorFactory;
import org.patchca.filter.predefined.RippleFilterFactory;

public class LinePointRippleFilterFactory extends RippleFilterFactory {
    protected LinePointCurvesImageOp curves = new LinePointCurvesImageOp();

    public LinePointRippleFilterFactory() {
        super();
    }

    public LinePointRippleFilterFactory(ColorFactory colorFactory) {
        super();
        setColorFactory(colorFactory);
    }

    @Override
    protected List<BufferedImageOp> getPreRippleFilters() {
        // Each call builds a new list, but every list holds the same curves instance.
        List<BufferedImageOp> list = new ArrayList<BufferedImageOp>();
        list.add(curves);
        return list;
    }

    public void setColorFactory(ColorFactory colorFactory) {
        curves.setColorFactory(colorFactory);
    }
}
