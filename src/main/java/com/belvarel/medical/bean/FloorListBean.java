/*
 * Mutable holder for one building and its floors: an id, a URL, a name, info text and a list of
 * FloorDetailsBean. The constructor stores every argument as given. The floor list has a getter
 * but no setter, so after construction it can change only by editing the returned list in place.
 * FloorDetailsBean holds a floor's id, name and description, which is a different set of fields
 * from FloorDetailBean with its url and departments.
 */
package com.belvarel.medical.bean;

import java.util.ArrayList;

public class FloorListBean {

    private String buildingId;

    private String buildingurl;

    private String buildingName;

    private String buildinginfo;
    
    private ArrayList<FloorDetailsBean> floorDetailsList;

    /**
     * Arguments are stored in the order id, url, name, info, floor list. The fourth parameter,
     * buildindinfo, fills the buildinginfo field.
     */
    public FloorListBean(String buildingId, String buildingurl, String buildingName,
            String buildindinfo, ArrayList<FloorDetailsBean> floorDetailsList) {
        this.buildingId = buildingId;
        this.buildingurl = buildingurl;
        this.buildingName = buildingName;
        this.buildinginfo = buildindinfo;
        this.floorDetailsList = floorDetailsList;
    }

    /**
     * Returns building id
     * @return
     */
    public String getBuildingId() {
        return buildingId;
    }

    public String getBuildingurl() {
        return buildingurl;
    }

    public String getBuildingName() {
        return buildingName;
    }

    /**
     * Returns building information
     * @return
     */
    public String getBuildinginfo() {
        return buildinginfo;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setBuildingurl(String buildingurl) {
        this.buildingurl = buildingurl;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    /**
     * The parameter named buildindinfo replaces the buildinginfo field.
     */
    public void setBuildinginfo(String buildindinfo) {
        this.buildinginfo = buildindinfo;
    }

    /**
     * Returns the stored list by reference, possibly null. Callers that modify it change this
     * bean's floors.
     */
    public ArrayList<FloorDetailsBean> getFloorDetailsList() {
        return floorDetailsList;
    }

    /**
     * Static nested class, so a floor entry can be built on its own before it is put into a
     * FloorListBean's list.
     */
    public static  class FloorDetailsBean {

        private String floorId;
        private String floorName;
        private String description;

        /**
         * Takes id, name and description in that order and stores them unchanged, without null
         * checks.
         */
        public FloorDetailsBean(String floorId, String floorName, String description) {
            super();
            this.floorId = floorId;
            this.floorName = floorName;
            this.description = description;
        }

        /**
         * Returns floor id
         * @return
         */
        public String getFloorId() {
            return floorId;
        }

        /**
         * Returns Floor name
         * @return
         */
        public String getFloorName() {
            return floorName;
        }

        /**
         * Returns floor description
         * @return
         */
        public String getDescription() {
            return description;
        }

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }

        public void setFloorName(String floorName) {
            this.floorName = floorName;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
