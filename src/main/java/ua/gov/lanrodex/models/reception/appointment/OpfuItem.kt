/*
 * Holds one record that Gson reads from JSON, where each key is the capitalized name in its
 * SerializedName annotation.
 */
package ua.gov.lanrodex.models.reception.appointment

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key that is missing from the JSON, or set
 * to null, leaves that property null.
 */
data class OpfuItem(

    @field:SerializedName("ParentId")
    val parentId: Int? = null,

    @field:SerializedName("RoadMap")
    val roadMap: String? = null,

    @field:SerializedName("Address")
    val address: String? = null,

    @field:SerializedName("Schedule")
    val schedule: String? = null,

    @field:SerializedName("SName")
    val sName: String? = null,

    @field:SerializedName("Leaf")
    val leaf: String? = null,

    @field:SerializedName("Id")
    val id: Int? = null,

    @field:SerializedName("Code")
    val code: String? = null,

    @field:SerializedName("Name")
    val name: String? = null,

    @field:SerializedName("Contact")
    val contact: String? = null
)
