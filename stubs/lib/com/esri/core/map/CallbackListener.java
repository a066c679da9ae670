// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: result callback of an asynchronous call.
package com.esri.core.map;

public interface CallbackListener<T> {
    void onCallback(T result);

    void onError(Throwable e);
}
