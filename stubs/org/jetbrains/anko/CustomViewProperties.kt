// Stands in for Anko's view properties (org.jetbrains.anko, CustomViewPropertiesKt): write-only
// textColorResource.
package org.jetbrains.anko

import android.support.v4.content.ContextCompat
import android.widget.TextView

/**
 * Anko's getter throws AnkoException instead.
 */
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    set(value) = setTextColor(ContextCompat.getColor(context, value))
