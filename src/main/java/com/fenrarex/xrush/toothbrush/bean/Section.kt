/*
 * Adapter section row: either a header with a title, or one HasMedalGroup item.
 */
package com.fenrarex.xrush.toothbrush.bean

import com.chad.library.adapter.base.entity.SectionEntity

class Section : SectionEntity<HasMedalGroup> {
    var isMore = false  //默认false


    constructor(isHeader: Boolean, header: String, isMore: Boolean) : super(isHeader, header) {
        this.isMore = isMore
    }

    /**
     * Item rows leave isMore at its false default.
     */
    constructor(t: HasMedalGroup) : super(t)
}
