// Stand-in for Play Services Vision's Barcode (com.google.android.gms.vision.barcode), as MVBarcodeReader hands it over.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String rawValue;
}
