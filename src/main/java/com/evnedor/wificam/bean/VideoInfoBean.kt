/*
 * Holds one private name string, which the generated equals, hashCode and toString use.
 */
package com.evnedor.wificam.bean

data class VideoInfoBean(
        private val name: String
)
