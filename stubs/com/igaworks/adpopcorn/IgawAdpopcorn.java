// Stand-in for the IGAWorks Adpopcorn offerwall (an ad service, not served): logs each call.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {
	public static void openOfferWall(Context context) {
		Log.i("IGAWorks", "openOfferWall");
	}

	public static void setSensorLandscapeEnable(Context context, boolean enable) {
		Log.i("IGAWorks", "setSensorLandscapeEnable " + enable);
	}

	public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
		Log.i("IGAWorks", "setEventListener");
	}
}
