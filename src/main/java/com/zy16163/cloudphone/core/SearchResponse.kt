package com.zy16163.cloudphone.core

/** The map page's place search reply: {"code", "results": [{"name", "address", "location": {"lng", "lat"}}]}. */
class SearchResponse(val code: Int = 0, val results: List<Place>? = null) {
    class Place(val name: String? = null, val address: String? = null, val location: LatLng? = null)
}
