// Stand-in for the co.brimevio.plus push core: not the real SDK; a message to send upstream (a Java class, so that Moshi serialises it by its fields).
package co.brimevio.plus.messaging;

import java.util.Map;

public class UpstreamParcel {
    private final String parcelId;
    private final Map<String, Object> data;

    public UpstreamParcel(String parcelId, Map<String, Object> data) {
        this.parcelId = parcelId;
        this.data = data;
    }

    public String getParcelId() {
        return parcelId;
    }
}
