package br.com.garreza.a4one.beauty.models

/**
 * An entry of saloons/<uid>/dayoffs. No screen reads its fields.
 */
class DayOff()
