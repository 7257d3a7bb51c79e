package co.mellevel.lib.ad.config;

import co.mellevel.lib.ad.base.AdUnit;

import java.util.List;

/**
 * A placement of the ad config: its name, whether it is enabled, and its units in config order.
 */
public class PlacementConfig {
    private String placementName;
    private boolean enabled;
    /**
     * Null until setAdList is called. The same unit object can sit in more than one placement's
     * list.
     */
    private List<AdUnit> adList;

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<AdUnit> getAdList() {
        return adList;
    }

    public void setAdList(List<AdUnit> adList) {
        this.adList = adList;
    }
}
