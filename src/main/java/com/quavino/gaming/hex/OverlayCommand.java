/*
 * An overlay command deserialized with Gson from the JSON fields cmd, type, pos and isShow. The
 * position comes as a list whose first two entries act as x and y. Missing entries read as 0, so
 * commands with a short or absent list still return coordinates.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OverlayCommand extends SimpleHttp.Response {
        @SerializedName("cmd")
        private String cmd;
        @SerializedName("type")
        private String type;
        @SerializedName("pos")
        private List<Float> pos;
        @SerializedName("isShow")
        private boolean show = true;

        public final String getCmd() {
                return this.cmd;
        }

        /**
         * Uses the first list entry. A null or empty list gives 0.
         */
        public final float getX() {
                final List<Float> l = this.pos;
                if (l != null && !l.isEmpty()) return l.get(0);
                return 0.0f;
        }

        /**
         * Needs at least two entries. For pos [0.25], getX returns 0.25 and getY returns 0.
         */
        public final float getY() {
                final List<Float> l = this.pos;
                if (l != null && l.size() >= 2) return l.get(1);
                return 0.0f;
        }

        public final boolean isShow() {
                return this.show;
        }

        public final void setCmd(final String cmd) {
                this.cmd = cmd;
        }

        public final void setPos(final List<Float> pos) {
                this.pos = pos;
        }

        public final void setShow(final boolean show) {
                this.show = show;
        }

        public final void setType(final String type) {
                this.type = type;
        }

        public final List<Float> getPos() {
                return this.pos;
        }

        public final String getType() {
                return this.type;
        }
}
