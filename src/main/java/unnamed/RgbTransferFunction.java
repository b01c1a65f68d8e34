/*
 * Double function that applies one of eight Rgb companion helpers to an input value and fixed
 * transfer parameters, with the helper chosen by a mode fixed at construction.
 */
package unnamed;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.graphics.colorspace.TransferParameters;

public final class RgbTransferFunction implements DoubleFunction {

    // Instance fields
    public final TransferParameters parameters;
    /**
     * Modes 0 to 6 each choose a specific helper; every other value uses the default.
     */
    public final int mode;

    // Constructor
    public RgbTransferFunction(TransferParameters transferParameters, int mode) {
        this.mode = mode;
        this.parameters = transferParameters;
    }

    // Public method
    @Override
    public final double invoke(double value) {
        // The mapping is not in letter order: for example, 0 uses h, 4 uses f and 5 uses e. Check
        // the table before changing a mode number.
        switch (mode) {
            case 0:
                return Rgb.Companion.h(parameters, value);
            case 1:
                return Rgb.Companion.b(parameters, value);
            case 2:
                return Rgb.Companion.c(parameters, value);
            case 3:
                return Rgb.Companion.d(parameters, value);
            case 4:
                return Rgb.Companion.f(parameters, value);
            case 5:
                return Rgb.Companion.e(parameters, value);
            case 6:
                return Rgb.Companion.g(parameters, value);
            default:
                // Mode 7, and any negative or larger value, reaches a.
                return Rgb.Companion.a(parameters, value);
        }
    }
}
