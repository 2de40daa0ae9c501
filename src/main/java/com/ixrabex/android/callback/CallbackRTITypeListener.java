/*
 * Callbacks that report either a chosen RTI type or a free-text query for some other type.
 */
package com.ixrabex.android.callback;

import com.ixrabex.android.data.EnumRTIType;

public interface CallbackRTITypeListener {
    void onRITTypeSelect(EnumRTIType enumRTIType);
    void onRTIOtherType(CharSequence query);
}
