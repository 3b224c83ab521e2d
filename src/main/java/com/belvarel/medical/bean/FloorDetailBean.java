/*
 * Mutable holder for one floor: an id, a URL, a name and the list of departments on it. Every
 * value is stored exactly as passed to the constructor or setters, and the department list is
 * shared with the caller by reference rather than copied. FloorDepartments pairs a department name
 * with its suite, both as strings.
 */
package com.belvarel.medical.bean;

import java.util.ArrayList;

public class FloorDetailBean {
    private String floorId;
    private String floorUrl;
    private String floorName;
    private ArrayList<FloorDepartments> floorDepartmentList;

    /**
     * Arguments are stored in the order id, url, name, department list, without checks, so any of
     * them may be null.
     */
    public FloorDetailBean(String floorId, String floorUrl, String floorName, ArrayList<FloorDepartments> floorDepartmentList) {
        this.floorId = floorId;
        this.floorUrl = floorUrl;
        this.floorName = floorName;
        this.floorDepartmentList = floorDepartmentList;
    }

    /**
     * Returns floor id
     * @return
     */
    public String getFloorId() {
        return floorId;
    }
    
    /**
     * Returns floor url
     * @return
     */
    public String getFloorUrl() {
        return floorUrl;
    }

    /**
     * Returns floor name
     * @return
     */
    public String getFloorName() {
        return floorName;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setFloorUrl(String floorUrl) {
        this.floorUrl = floorUrl;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public ArrayList<FloorDepartments> getFloorDepartmentList() {
        // Returns the stored list itself, so adding to it changes this bean's departments.
        return floorDepartmentList;
    }

    public void setFloorDepartmentList(ArrayList<FloorDepartments> floorDepartmentList) {
        this.floorDepartmentList = floorDepartmentList;
    }
    
    /**
     * Static nested class, usable without a FloorDetailBean instance. It belongs to a floor only
     * when it is placed in that floor's department list.
     */
    public static class FloorDepartments {
        private String departmentName;
        private String departmentSuite;
        
        /**
         * The department name comes first and the suite second; mixing them up is not caught,
         * since both are strings.
         */
        public FloorDepartments(String departmentName,String departmentSuite) {
            this.departmentName = departmentName;
            this.departmentSuite = departmentSuite;
        }
        
        public String getDepartmentName() {
            return departmentName;
        }
        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }
        public String getDepartmentSuite() {
            return departmentSuite;
        }
        public void setDepartmentSuite(String departmentSuite) {
            this.departmentSuite = departmentSuite;
        } 
    }
}
