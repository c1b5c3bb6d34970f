/*
 * Reads and writes IpAgentOpResponse, whose single key "main_device_ip_agent" holds a nested
 * object decoded by the adapter Moshi provides for MainDeviceIpAgentResponse. Unknown keys are
 * skipped, and the property is assigned only when its key was present.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IpAgentOpResponseJsonAdapter(moshi: Moshi) : JsonAdapter<IpAgentOpResponse>() {

    private val options = JsonReader.Options.of(
        "main_device_ip_agent"
    )

    private val mainDeviceIpAgentAdapter: JsonAdapter<MainDeviceIpAgentResponse> =
        moshi.adapter(MainDeviceIpAgentResponse::class.java, emptySet(), "mainDeviceIpAgent")


    override fun fromJson(reader: JsonReader): IpAgentOpResponse {
        var mainDeviceIpAgent: MainDeviceIpAgentResponse? = null
        // Separates a key that is present with JSON null from an absent key; both leave the
        // property null, but only the first assigns it.
        var mainDeviceIpAgentSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mainDeviceIpAgent = mainDeviceIpAgentAdapter.fromJson(reader)
                    mainDeviceIpAgentSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        return IpAgentOpResponse().apply {
            if (mainDeviceIpAgentSet) {
                this.mainDeviceIpAgent = mainDeviceIpAgent
            }
        }
    }

    override fun toJson(writer: JsonWriter, response: IpAgentOpResponse?) {
        requireNotNull(response) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        writer.beginObject()
        writer.name("main_device_ip_agent")
        // The nested key is written even when the property is null, and the nested adapter
        // receives that null.
        mainDeviceIpAgentAdapter.toJson(writer, response.mainDeviceIpAgent)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(IpAgentOpResponse)"

}
