package com.belvarel.medical.bean;

import com.belvarel.medical.physician.PhysicianSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * A hospital or practice as the practices endpoint sends it: its name and the physicians who see
 * patients there. Gson fills the fields by their names.
 */
public class Practice {

    private String name;

    private ArrayList<PhysicianSummary> physicians;

    /**
     * Never null, so a practice without physicians empties the physician list.
     */
    public List<? extends PhysicianSummary> getPhysicianList() {
        return physicians == null ? new ArrayList<PhysicianSummary>() : physicians;
    }

    /**
     * The name is what the hospital spinner shows and what the form sends.
     */
    @Override
    public String toString() {
        return name;
    }
}
