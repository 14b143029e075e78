// Stand-in for the Tapjoy SDK (an ad service, not served): a type only, as SgpAdManager uses it.
package com.tapjoy;

public interface TJActionRequest {
}
