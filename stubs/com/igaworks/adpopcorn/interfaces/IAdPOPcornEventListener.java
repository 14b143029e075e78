// Stand-in for the IGAWorks Adpopcorn offerwall (an ad service, not served).
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
	void OnClosedOfferWallPage();
}
