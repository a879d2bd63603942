// A stand-in for zbar's CaptureActivity (QR code scanner with the camera), which can't be had here.
// It shows nothing and scans nothing; going back finishes it, as for any Activity.
package com.zbar.lib;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
