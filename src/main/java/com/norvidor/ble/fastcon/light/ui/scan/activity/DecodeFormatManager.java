/*
 * Groups ZXing barcode formats by family: the linear product and industrial codes in one set, and
 * each two-dimensional format in a set of its own. A set can be passed as decodeFormats, which
 * CaptureActivityHandler puts into the POSSIBLE_FORMATS hint. The class cannot be instantiated.
 */
package com.norvidor.ble.fastcon.light.ui.scan.activity;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * The barcode formats the scanner can be asked to read, by family.
 */
final class DecodeFormatManager {

    /**
     * These are shared static EnumSets, so changing one changes it for every user.
     */
    static final Set<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    static final Set<BarcodeFormat> QR_CODE_FORMATS     = EnumSet.of(BarcodeFormat.QR_CODE);
    static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);
    static final Set<BarcodeFormat> AZTEC_FORMATS       = EnumSet.of(BarcodeFormat.AZTEC);
    static final Set<BarcodeFormat> PDF417_FORMATS      = EnumSet.of(BarcodeFormat.PDF_417);

    private DecodeFormatManager() {
    }
}
