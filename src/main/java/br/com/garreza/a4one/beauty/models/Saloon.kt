/*
 * Models a salon record that Android can pass between components as a Parcelable and that sorts by
 * distance. writeToParcel writes the fields in a fixed order and replaces nulls with defaults. The
 * Parcel constructor reads them back in that same order, so the two methods must change together.
 * Both maps travel inside Bundles as Serializable values. distance and dayoffs are never written,
 * so a copy read from a parcel has them null.
 */
package br.com.garreza.a4one.beauty.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kotlin.TypeCastException

class Saloon() : Parcelable, Comparable<Saloon> {

    /**
     * CREATOR is the static factory Android looks up to rebuild Saloon objects from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Saloon> {
        override fun createFromParcel(parcel: Parcel): Saloon {
            return Saloon(parcel)
        }

        override fun newArray(size: Int): Array<Saloon?> {
            return arrayOfNulls(size)
        }
    }

    var uid: String? = null
    var name: String? = null
    var photo: String? = null
    var phone: String? = null
    var location: Location? = null
    var admin: String? = null
    var level: Int? = null
    var open: HashMap<String, Workload>? = null
    var employees: ArrayList<String>? = null
    var services: HashMap<String, Service>? = null
    var dayoffs: ArrayList<DayOff>? = null
    var distance: Float? = null
    var only_employees: Int? = null

    constructor(parcel: Parcel) : this() {
        try {
            uid = parcel.readString()
            name = parcel.readString()
            photo = parcel.readString()
            admin = parcel.readString()
            // Reads the Bundle written for open, and the unchecked cast assumes the value under
            // "hash" is that map type.
            open = parcel.readBundle().getSerializable("hash") as HashMap<String, Workload>
            employees = parcel.readArrayList(null) as ArrayList<String>
            location = parcel.readParcelable(Location::class.java.classLoader)
            services = parcel.readBundle().getSerializable("services") as HashMap<String, Service>
            // level and only_employees come back as plain Ints, never null, because the writer
            // puts 1 in place of a null.
            level = parcel.readInt()
            phone = parcel.readString()
            only_employees = parcel.readInt()
        } catch (e: TypeCastException) {
            // A missing value stops reading; the remaining fields stay unset.
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nulls become defaults here, so after a round trip uid reads as "" rather than null and
        // name reads as placeholder text.
        parcel.writeString(uid ?: "")
        parcel.writeString(name ?: "Sem nome")
        parcel.writeString(photo ?: "")
        parcel.writeString(admin ?: "")
        parcel.writeBundle(Bundle().apply { putSerializable("hash", open ?: HashMap<String, Workload>()) })
        parcel.writeList(employees ?: ArrayList<String>())
        parcel.writeParcelable(location ?: Location(), flags)
        parcel.writeBundle(Bundle().apply { putSerializable("services", services ?: HashMap<String, Service>()) })
        parcel.writeInt(level ?: 1)
        parcel.writeString(phone ?: "Sem telefone")
        parcel.writeInt(only_employees ?: 1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Orders by distance ascending, and a null distance comes before any set one. Two nulls
     * compare equal. Example: 2.5 against 1.0 gives 1, and null against 3.0 gives -1.
     */
    override fun compareTo(b: Saloon): Int =
            if (this.distance != null) {
                if (b.distance != null) {
                    if (this.distance!! > b.distance!!) {
                        1
                    } else if (this.distance!! == b.distance!!) {
                        0
                    } else {
                        -1
                    }
                } else {
                    1
                }
            } else {
                if (b.distance != null)
                    -1
                else
                    0
            }
}
