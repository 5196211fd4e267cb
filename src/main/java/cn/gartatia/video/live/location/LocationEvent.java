/*
 * Subtype in the location package; its constructor only forwards both values.
 */
package cn.gartatia.video.live.location;

public class LocationEvent extends cn.gartatia.video.live.event.LocationEvent {

    public LocationEvent(String address, String city) {
        super(address, city);
    }
}
