/*
 * Maps account kinds to fixed integer codes and back. getEnum turns 1, 2 and 3 into their
 * constants and turns any other value, 0 included, into OTHER.
 */
package com.ixrabex.android.data;

public enum EnumAccount {
    OTHER(0),
    FIVERATING(1),
    GPLUS(2),
    FACEBOOK(3);
    private int numVal;

    EnumAccount(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static EnumAccount getEnum(int value){
        switch (value){
            case 1:
                return FIVERATING;
            case 2:
                return GPLUS;
            case 3:
                return FACEBOOK;
            default:
                return OTHER;
        }
    }
}
