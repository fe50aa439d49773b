/*
 * Every field starts null until assigned. duration counts milliseconds, so a 30-minute service
 * stores 30 × 60 × 1000 = 1800000.
 */
package br.com.garreza.a4one.beauty.models

import java.io.Serializable

/**
 * A saloon's service under saloons/<uid>/services/<sid>, also copied into each schedule.
 * Serializable only, so Kotlin's putExtra picks one overload.
 */
class Service() : Serializable {

    var uid: String? = null
    var name: String? = null
    // In milliseconds.
    var duration: Long? = null
    var price: Double? = null
    // The name of a bundled drawable file, such as "corte.png".
    var photo: String? = null
    var photo_url: String? = null
    // Uids of the employees who offer it.
    var employee: ArrayList<String>? = null
}
