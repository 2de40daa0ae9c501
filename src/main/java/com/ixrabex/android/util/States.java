package com.ixrabex.android.util;

/**
 * This is an Enum for States.
 */
public enum States {


    SELECT_STATE,
    ANDAMAN_NICOBAR,
    ANDRA_PRADESH,
    ARUNACHAL_PRADESH,
    ASSAM,
    BIHAR,
    CHANDHIGARH,
    CHHATTISGARH,
    DELHI,
    GOA,
    GUJARAT,
    HARYANA,
    HIMACHAL_PRADESH,
    JAMMU_AND_KASHMIR,
    JHARKHAND,
    KARNATAKA,
    KERALA,
    MADHYA_PRADESH,
    MAHARASTRA,
    MANIPUR,
    MEGHALAYA,
    MIZORAM,
    NAGALAND,
    ODISHA,
    PUNDUCHERRY,
    PUNJAB,
    RAJASTAN,
    SIKKIM,
    TAMIL_NADU,
    TELANGANA,
    TRIPURA,
    UTTAR_PRADESH,
    UTTARKHAND,
    WEST_BENGAL;

    /**
     * @param i index
     * @return States State of Indian Union
     */
    public static States getValue(int i){
        // i is the ordinal: 0 gives SELECT_STATE, and anything outside 0..33 throws
        // ArrayIndexOutOfBoundsException.
        return States.values()[i];
    }

}
