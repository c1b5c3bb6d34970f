/*
 * A key-mapping profile deserialized with Gson from the JSON fields name, key_mapping_id, ratio
 * and key_mapping, with plain getters and setters for each.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class KeyMappingProfile extends SimpleHttp.Response {

        @SerializedName("name")
        private String name;
        @SerializedName("key_mapping_id")
        private String id;
        @SerializedName("ratio")
        private String ratio;
        @SerializedName("key_mapping")
        private GamingConfig mapping;

        /**
         * Gson uses this no-argument constructor, so ratio stays "16:9" when the JSON omits it.
         * name, id and mapping stay null unless they are present.
         */
        public KeyMappingProfile() {
                this.ratio = "16:9";
        }

        public final String getId() {
                return this.id;
        }

        public final GamingConfig getMMapping() {
                return this.mapping;
        }

        public final String getMRatio() {
                return this.ratio;
        }

        public final String getName() {
                return this.name;
        }

        public final void setId(final String id) {
                this.id = id;
        }

        public final void setMMapping(final GamingConfig mapping) {
                this.mapping = mapping;
        }

        public final void setMRatio(final String ratio) {
                this.ratio = ratio;
        }

        public final void setName(final String name) {
                this.name = name;
        }
}
