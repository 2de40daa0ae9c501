/*
 * Names the destinations a push message can point to, each with an integer code from 0 to 5.
 * getEnum reverses getNumVal for 1 to 5 and returns NONE for 0 or any other value, so an unknown
 * code never throws.
 */
package com.ixrabex.android.data;

public enum EnumGCMessageWhere {
    NONE(0), 
    MORE_INFO_NEEDED(1), 
    APP_STATUS(2), 
    SOCIAL_MESSAGE(3), 
    PAY_NOW(4),
    BLOG_POST(5);
    
    private int numVal;
    
    EnumGCMessageWhere(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static EnumGCMessageWhere getEnum(int value){
        switch (value){
            case 1: 
                return MORE_INFO_NEEDED;
            case 2: 
                return APP_STATUS;
            case 3: 
                return SOCIAL_MESSAGE;
            case 4: 
                return PAY_NOW;
            case 5: 
                return BLOG_POST;
        }
        return NONE;
    }
}
