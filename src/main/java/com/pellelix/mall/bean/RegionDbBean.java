package com.pellelix.mall.bean;

/**
 * One row of the region table in pellelix.db (province, city or county). Columns map to the
 * fields of the same name.
 */
public class RegionDbBean {

    private int region_id;
    private int parent_id;
    /** 1 = province. */
    private int region_type;
    private String region_name;

    public int getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    /** The wheel shows this text. */
    @Override
    public String toString() {
        return region_name;
    }
}
