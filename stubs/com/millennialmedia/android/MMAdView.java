// Stand-in for the ad SDK's banner view, which no registry here serves: a plain empty View that
// fetches and shows no ad, so the screens that add it to their "ads" panel run.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View {
    public MMAdView(Context context, String apid, String adType, int refreshInterval, Object metaData) {
        super(context);
    }
}
