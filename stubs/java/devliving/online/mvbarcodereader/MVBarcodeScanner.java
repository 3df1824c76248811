// Stand-in for MVBarcodeReader's MVBarcodeScanner (devliving.online.mvbarcodereader): only the scanning mode the app names.
package devliving.online.mvbarcodereader;

public class MVBarcodeScanner {

    public enum ScanningMode {
        SINGLE_AUTO
    }
}
