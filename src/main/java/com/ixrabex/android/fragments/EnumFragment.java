/*
 * Names the app's screens and gives each one a fixed integer from 1 to 21. A screen can then be
 * stored or passed around as an int and turned back into its constant with getEnum.
 */
package com.ixrabex.android.fragments;

public enum EnumFragment {
    APPLY(1),
    MAIN(2),
    PRICE(3),
    CONTACT(4),
    QUERY(5),
    TRACK(6),
    TRACK_DATA(7),
    APPLY_ONE(8),
    APPLY_TWO(9),
    APPLY_THREE(10),
    APPLY_FOUR(11),
    MESSAGE(12),
    MY_APPLICATIONS(13),
    UPLOAD(14),
    ABOUT_US(15),
    UPLOAD_SIGNATURE(16),
    UPLOAD_ATTACHMENT(17),
    UPLOAD_READ_DATA(18),
    SIGNATURE_READ_DATA(19),
    MORE_INFO_NEEDED(20),
    FIRST_APPEAL(21)
    ;

    private int numVal;

    /**
     * Each constant keeps the number it was declared with, and getNumVal returns that number.
     */
    EnumFragment(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Maps back through an explicit switch rather than ordinal(), so each number stays tied to its
     * constant even if the declaration order changes. A new constant needs a case here as well.
     * Any value outside 1 to 21, such as 0 or 99, falls back to APPLY instead of failing.
     */
    public static EnumFragment getEnum(int val)
    {
        switch (val)
        {
            case 1: return EnumFragment.APPLY;
            case 2: return EnumFragment.MAIN;
            case 3: return EnumFragment.PRICE;
            case 4: return EnumFragment.CONTACT;
            case 5: return EnumFragment.QUERY;
            case 6: return EnumFragment.TRACK;
            case 7: return EnumFragment.TRACK_DATA;
            case 8: return EnumFragment.APPLY_ONE;
            case 9: return EnumFragment.APPLY_TWO;
            case 10: return EnumFragment.APPLY_THREE;
            case 11: return EnumFragment.APPLY_FOUR;
            case 12: return EnumFragment.MESSAGE;
            case 13: return EnumFragment.MY_APPLICATIONS;
            case 14: return EnumFragment.UPLOAD;
            case 15: return EnumFragment.ABOUT_US;
            case 16: return EnumFragment.UPLOAD_SIGNATURE;
            case 17: return EnumFragment.UPLOAD_ATTACHMENT;
            case 18: return EnumFragment.UPLOAD_READ_DATA;
            case 19: return EnumFragment.SIGNATURE_READ_DATA;
            case 20: return EnumFragment.MORE_INFO_NEEDED;
            case 21: return EnumFragment.FIRST_APPEAL;
        }
        return EnumFragment.APPLY;
    }
}
