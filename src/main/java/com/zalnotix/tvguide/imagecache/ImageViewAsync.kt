/*
 * Extends ShapeableImageView with one mutable slot, imageTaskActor, that holds an
 * AsyncImageTarget. It starts null, and the view itself never reads or writes it.
 */
package com.zalnotix.tvguide.imagecache

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView
import app.imagecache.AsyncImageTarget

class ImageViewAsync : ShapeableImageView {
    var imageTaskActor: AsyncImageTarget? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
