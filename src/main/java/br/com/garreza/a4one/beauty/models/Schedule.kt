/*
 * Models a booked appointment that travels between Android components as a Parcelable and sorts by
 * its time. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. Nullable Longs go through writeValue and readValue so that null survives the round trip,
 * while status always goes as a plain Int.
 */
package br.com.garreza.a4one.beauty.models

import android.os.Parcel
import android.os.Parcelable
import unnamed.ScheduleStatus

class Schedule() : Parcelable, Comparable<Schedule> {

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        time = parcel.readValue(Long::class.java.classLoader) as? Long
        client = parcel.readParcelable(Client::class.java.classLoader)
        saloon = parcel.readParcelable(Saloon::class.java.classLoader)
        employee = parcel.readParcelable(User::class.java.classLoader)
        service = parcel.readSerializable() as Service?
        create_time = parcel.readValue(Long::class.java.classLoader) as? Long
        status = parcel.readInt()
    }

    var uid: String? = null
    var time: Long? = null
    var client: Client? = null
    var saloon: Saloon? = null
    var employee: User? = null
    var service: Service? = null
    var create_time: Long? = null
    /**
     * Starts from ScheduleStatus's default rather than a literal, and is the only field here that
     * is never null.
     */
    var status: Int = ScheduleStatus.Companion.defaultStatus()

    /**
     * Both times must be set, or the !! throws. The earlier time sorts first. On equal times the
     * result is 1 when other's service has duration 0 and -1 otherwise, so this never returns 0.
     * Example: at the same time, if other has no service, the result is -1.
     */
    override fun compareTo(other: Schedule): Int {
        return if(this.time!! < other.time!!) {
            -1
        } else if(this.time!! > other.time!!) {
            1
        } else {
            if(other.service?.duration == 0L) 1 else -1
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeValue(time)
        parcel.writeParcelable(client, flags)
        parcel.writeParcelable(saloon, flags)
        parcel.writeParcelable(employee, flags)
        parcel.writeSerializable(service)
        parcel.writeValue(create_time)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Schedule> {
        override fun createFromParcel(parcel: Parcel): Schedule {
            return Schedule(parcel)
        }

        override fun newArray(size: Int): Array<Schedule?> {
            return arrayOfNulls(size)
        }
    }
}
