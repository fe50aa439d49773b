// Stands in for Anko's view properties (org.jetbrains.anko, Sdk25PropertiesKt): write-only
// imageResource and backgroundResource.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView

/**
 * Here and below, Anko's getters throw AnkoException instead.
 */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)
