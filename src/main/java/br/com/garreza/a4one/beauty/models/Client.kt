/*
 * Moves a client's fields between screens by flattening them into a Parcel and rebuilding them.
 * writeToParcel writes the five strings and then date. The Parcel constructor reads them back in
 * that order, and CREATOR calls it whenever the platform unpacks a Client.
 */
package br.com.garreza.a4one.beauty.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A client's record under clients/<uid>. Parcelable only, so Kotlin's putExtra picks one overload.
 */
class Client() : Parcelable {

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the platform
     * looks up by name when unpacking.
     */
    companion object CREATOR : Parcelable.Creator<Client> {
        override fun createFromParcel(parcel: Parcel): Client {
            return Client(parcel)
        }

        override fun newArray(size: Int): Array<Client?> {
            return arrayOfNulls(size)
        }
    }

    var uid: String? = null
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var photo: String? = null
    var date: Long? = null

    /**
     * Reads must follow writeToParcel's order. The uid travels too, because a client's bookings
     * are found by client/uid.
     */
    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        name = parcel.readString()
        phone = parcel.readString()
        email = parcel.readString()
        photo = parcel.readString()
        // writeValue stores a type tag before the value, so a null date comes back as null, and
        // as? turns any other type into null instead of throwing.
        date = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(photo)
        parcel.writeValue(date)
    }

    override fun describeContents(): Int {
        return 0
    }
}
