// Stand-in for Google's mobile ads service: a plain band where the banner would be; it loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A plain View here, while the real AdView is a ViewGroup.
 */
public class AdView extends View {

    static final String TAG = "Ads";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner requested, test devices " + request.testDevices);
    }
}
