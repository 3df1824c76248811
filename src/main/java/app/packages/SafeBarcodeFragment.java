/*
 * Barcode capture fragment whose factory packs an optional scanning mode and barcode formats into
 * its arguments. Its onDestroy tolerates a NullPointerException thrown by the base class.
 */
package app.packages;

import android.os.Bundle;

import androidx.annotation.Nullable;

import devliving.online.mvbarcodereader.BarcodeCaptureFragment;
import devliving.online.mvbarcodereader.MVBarcodeScanner.ScanningMode;

import app.util.AppLog;

/**
 *
 * Fragment para a câmera para ler códigos de barras
 */
public class SafeBarcodeFragment extends BarcodeCaptureFragment
{
    public static SafeBarcodeFragment newInstance(@Nullable ScanningMode scanningMode,
                                                  @Nullable int... barcodeFormats)
    {
        SafeBarcodeFragment fragment = new SafeBarcodeFragment();

        Bundle args = new Bundle();

        if (scanningMode != null)
            args.putSerializable("scanning_mode", scanningMode);

        if (barcodeFormats != null && barcodeFormats.length > 0)
        {
            // Formats are combined with bitwise OR into one int, so 1 and 4 become 5. A null or
            // empty array leaves "barcode_formats" out of the arguments.
            int formats = barcodeFormats[0];

            if (barcodeFormats.length > 1)
                for (int i = 1; i < barcodeFormats.length; i++)
                    formats |= barcodeFormats[i];

            args.putInt("barcode_formats", formats);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // A NullPointerException from the base class teardown is logged at debug level and not
            // rethrown.
            super.onDestroy();
        }
        catch (NullPointerException e)
        {
            AppLog.logDebug("SafeBarcodeCaptureFragment", "onDestroy.NullPointerException");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
