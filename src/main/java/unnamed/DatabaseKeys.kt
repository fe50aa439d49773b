/*
 * Each function returns a fixed string and reads no state, so calls from any thread and in any
 * order always give the same names.
 */
package unnamed

/**
 * Names of database nodes and fields, each equal to the literal the rest of the code writes for the
 * same node. The status key is also the name of the extra SuccessActivity reads.
 */
object DatabaseKeys {

    fun getUsersKey() = "users"

    fun getClientsKey() = "clients"

    // Holds the device's FCM token; cleared at sign-out.
    fun getSessionKey() = "fcm"

    fun getSchedulesKey() = "schedules"

    fun getStatusKey() = "status"

    fun getSaloonUidKey() = "saloon_uid"
}
