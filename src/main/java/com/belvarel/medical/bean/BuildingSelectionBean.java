/*
 * Mutable holder for a hospital's building-selection data: its id, an image URL, info text, two
 * strings named for low and high resolution, and a list of BuildingBean entries. The constructor
 * stores every argument as given, with no null checks or copying. getBuildingList hands back that
 * same list object, so changes made through it alter the bean's contents. BuildingBean is a plain
 * id/name pair that can be created on its own and placed in that list.
 */
package com.belvarel.medical.bean;

import java.util.ArrayList;

public class BuildingSelectionBean {
    private  String hospitalId;
    private  String imageurl;
    private  String info;
    private  ArrayList<BuildingBean> buildingList;
    private  String lowResolution;
    private  String highResolution;
    
    /**
     * The list argument, named buildingPlanAreaList here, becomes the buildingList field. The two
     * trailing strings fill lowResolution and highResolution in that order, so swapping them at a
     * call site would go unnoticed.
     */
    public BuildingSelectionBean(String hospitalId, String imageurl, String info, ArrayList<BuildingBean> buildingPlanAreaList, String lowResolution, String highResolution) {
        this.hospitalId = hospitalId;
        this.imageurl = imageurl;
        this.info = info;
        this.buildingList = buildingPlanAreaList;
        this.lowResolution = lowResolution;
        this.highResolution = highResolution;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getInfo() {
        return info;
    }
    
    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setInfo(String info) {
        this.info = info;
    }
    
    /**
     * Get building List
     * @return
     */
    public ArrayList<BuildingBean> getBuildingList() {
        // Returns the stored list itself, which may be null if null was passed in.
        return buildingList;
    }

    /**
     * Sets building List
     * 
     * @param buildingPlanAreaList
     */
    public void setBuildingList(ArrayList<BuildingBean> buildingPlanAreaList) {
        // Replaces the list reference. The previous list is not modified.
        this.buildingList = buildingPlanAreaList;
    }

    /**
     * Returns low resolution
     * @return
     */
    public String getLowResolution() {
        return lowResolution;
    }

    /**
     * Sets low resolution
     * @param lowResolution
     */
    public void setLowResolution(String lowResolution) {
        this.lowResolution = lowResolution;
    }

    /**
     * Returns High resolution
     * @return
     */
    public String getHighResolution() {
        return highResolution;
    }

    /**
     * Sets High resolution 
     * @param highResolution
     */
    public void setHighResolution(String highResolution) {
        this.highResolution = highResolution;
    }

    /**
     * Static nested class, so instances need no enclosing BuildingSelectionBean and are tied to
     * one only by being in its buildingList.
     */
    public static class BuildingBean {
        private  String buildingId;
        private  String buildingName;
        
        /**
         * The id comes first and the name second; both are plain strings stored unchanged.
         */
        public BuildingBean(String buildingId, String buildingName) {
            super();
            this.buildingId = buildingId;
            this.buildingName = buildingName;
        }

        /**
         * Returns building id
         * @return
         */
        public String getBuildingId() {
            return buildingId;
        }

        /**
         * Returns building name
         * @return
         */
        public String getBuildingName() {
            return buildingName;
        }
        
        /**
         * Sets building id
         * @param buildingId
         */
        public void setBuildingId(String buildingId) {
            this.buildingId = buildingId;
        }

        /**
         * Sets building Name
         * @param buildingName
         */
        public void setBuildingName(String buildingName) {
            this.buildingName = buildingName;
        }
    }
}
