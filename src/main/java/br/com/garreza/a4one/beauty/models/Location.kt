/*
 * Carries a saloon's address and coordinates between screens through a Parcel. writeToParcel
 * writes six strings and then lat and lng. The Parcel constructor reads them back in that order,
 * and CREATOR builds each instance from the Parcel it is handed. Swapping two writes without
 * swapping the matching reads puts values into the wrong fields.
 */
package br.com.garreza.a4one.beauty.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A saloon's address and coordinates under saloons/<uid>/location.
 */
class Location() : Parcelable {

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }

    var address: String? = null
    var district: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    var number: String? = null
    var lat: Double? = null
    var lng: Double? = null

    /**
     * Reads must follow writeToParcel's order.
     */
    constructor(parcel: Parcel) : this() {
        address = parcel.readString()
        district = parcel.readString()
        city = parcel.readString()
        state = parcel.readString()
        country = parcel.readString()
        number = parcel.readString()
        // Both coordinates go through writeValue, which stores a type tag, so a null lat or lng
        // comes back null instead of 0.0, and a non-Double comes back null through as?.
        lat = parcel.readValue(Double::class.java.classLoader) as? Double
        lng = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(district)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(country)
        parcel.writeString(number)
        parcel.writeValue(lat)
        parcel.writeValue(lng)
    }

    override fun describeContents(): Int {
        return 0
    }
}
