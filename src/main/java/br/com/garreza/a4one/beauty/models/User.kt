/*
 * Models a user that Android passes between components as a Parcelable. writeToParcel writes the
 * fields in a fixed order that differs from the declaration order, and the Parcel constructor must
 * read them in that same order. Strings and the two Ints are written with defaults in place of
 * null, so a copy read back never has them null. workload travels as a Serializable inside a
 * Bundle under "hash".
 */
package br.com.garreza.a4one.beauty.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class User() : Parcelable {

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    var uid: String? = null
    var date: Long? = null
    var first_name: String? = null
    var last_name: String? = null
    var email: String? = null
    var saloon_uid: String? = null
    var phone: String? = null
    var fcm: String? = null
    var photo: String? = null
    var workload: HashMap<String, Workload>? = null
    var confirm_automatic: Int? = null
    var salon_level: Int? = null

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        first_name = parcel.readString()
        last_name = parcel.readString()
        phone = parcel.readString()
        photo = parcel.readString()
        email = parcel.readString()
        saloon_uid = parcel.readString()
        // date was written with writeValue, so it is read back the same way. The writer fills a
        // null date with the current time in milliseconds.
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        fcm = parcel.readString()
        workload = parcel.readBundle().getSerializable("hash") as HashMap<String, Workload>
        confirm_automatic = parcel.readInt()
        salon_level = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid ?: "")
        parcel.writeString(first_name ?: "")
        parcel.writeString(last_name ?: "")
        parcel.writeString(phone ?: "")
        parcel.writeString(photo ?: "")
        parcel.writeString(email ?: "")
        parcel.writeString(saloon_uid ?: "")
        parcel.writeValue(date ?: Date().time)
        parcel.writeString(fcm ?: "")
        parcel.writeBundle(Bundle().apply { putSerializable("hash", workload ?: HashMap<String, Workload>()) })
        // A null confirm_automatic is written as 0 and a null salon_level as 1, so the reader's
        // readInt always gets a value.
        parcel.writeInt(confirm_automatic ?: 0)
        parcel.writeInt(salon_level ?: 1)
    }

    override fun describeContents(): Int {
        return 0
    }
}
