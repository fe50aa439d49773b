/*
 * Holds a name, a photo and a list of urls, each null until assigned.
 */
package br.com.garreza.a4one.beauty.models

/**
 * A group of service photos under service-photos.
 */
class Category() {

    var name: String? = null
    var photo: String? = null
    var urls: ArrayList<String>? = null
}
