/*
 * A 9:00 to 12:00 morning stores 32400000 and 43200000, since one hour is 3600000 ms.
 */
package br.com.garreza.a4one.beauty.models

import java.io.Serializable

/**
 * One day's working hours. Each time is in milliseconds since midnight, read as a UTC clock time.
 */
class Workload() : Serializable {

    var morningStart: Long? = null
    var morningEnd: Long? = null
    var afternoonStart: Long? = null
    var afternoonEnd: Long? = null
}
