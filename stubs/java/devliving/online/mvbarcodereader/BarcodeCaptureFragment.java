// Stand-in for MVBarcodeReader's BarcodeCaptureFragment (devliving.online.mvbarcodereader): no camera; it scans nothing
// by itself and hands a barcode given to it to the listener.
package devliving.online.mvbarcodereader;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeCaptureFragment extends Fragment {

    public interface BarcodeScanningListener {
        void onBarcodeScanned(Barcode barcode);

        void onBarcodesScanned(List<Barcode> barcodes);

        void onBarcodeScanningFailed(String reason);
    }

    private BarcodeScanningListener listener;

    public void setScanningListener(BarcodeScanningListener listener) {
        this.listener = listener;
    }

    public void resumeScanning() {
    }

    /** What the camera would do on a detection: the barcode goes to the listener. */
    public void deliverBarcode(Barcode barcode) {
        if (listener != null) listener.onBarcodeScanned(barcode);
    }
}
