/*
 * Capture screen that uses the capture_small layout and, when a bitmap has been stored in the
 * static bitmapBackground, draws it as the background of imageView2.
 */
package plugin.barcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class SmallCaptureActivity extends CaptureActivity {

    /**
     * Static, so it is shared by all instances and must be set before the activity builds its
     * content.
     */
    public static Bitmap bitmapBackground = null;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.capture_small);


        ImageView imageView2 = findViewById(R.id.imageView2);
        if (imageView2 != null && bitmapBackground != null)
        {
            imageView2.setBackground (new BitmapDrawable(this.getResources(), bitmapBackground));
        }

        // The base activity drives the scanner view returned here.
        return findViewById(R.id.zxing_barcode_scanner);
    }
}
