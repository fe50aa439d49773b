/*
 * Every field starts null and changes only on assignment, so an absent value stays null rather
 * than becoming 0.
 */
package br.com.garreza.a4one.beauty.models

/**
 * The app/android record: force 1 turns on the version check against version, and in_maintenance
 * 1 means the app is under maintenance.
 */
class Android() {

    var force: Int? = null
    var version: String? = null
    var in_maintenance: Int? = null
}
