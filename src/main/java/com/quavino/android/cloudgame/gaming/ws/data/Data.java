/*
 * Base for socket messages. fromJson parses incoming text and picks a subclass by its op, and that
 * subclass reads the nested data object in fromJsonData. getObject builds the id/op envelope that
 * subclasses extend with a data object when serializing.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.Logger2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Data implements Serializable {
    public String id;

    public Data() {
        this.id = null;
    }

    public Data(String id) {
        this.id = id;
    }

    /**
     * Returns null for empty text, text not starting with '{', unparsable JSON, "pong" and any
     * unknown op. Example: {"op":"error","id":"7","data":{"errcode":3}} gives an ErrorData with id
     * "7" and code 3; a missing id becomes "".
     */
    public static Data fromJson(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        if ('{' != msg.charAt(0)) {
            return null;
        }
        JSONObject data;
        try {
            data = new JSONObject(msg);
        } catch (JSONException e) {
            Logger2.logException(e);
            return null;
        }
        String operate = data.optString("op", "");
        String id = data.optString("id", "");
        JSONObject object = data.optJSONObject("data");
        switch (operate) {
            case "offer":
                return new OfferData(id).fromJsonData(object);
            case "error":
                return new ErrorData(id).fromJsonData(object);
            case "event":
                return new EventData(id).fromJsonData(object);
            case "input":
                // Input and close messages do not use the id read above.
                return new ServerInputData(object);
            case "result":
                return new ResultData(id).fromJsonData(object);
            case "close":
                return new CloseData().fromJsonData(object);
            case "pong":
                Logger2.logDebug(msg);
                return null;
        }
        return null;
    }


    public Data fromJsonData(JSONObject data) {
        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * A null or empty id is left out, so messages built without an id carry only op.
     */
    public JSONObject getObject() {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getId())) {
                object.put("id", getId());
            }
            object.put("op", getOperate());
        } catch (JSONException ignored) {

        }
        return object;
    }

    public abstract String getOperate();

    /**
     * Puts one key/value into the nested data object: getObject("cmd", "x") gives op, the id if
     * any, and data {"cmd":"x"}.
     */
    public JSONObject getObject(String key, String value) {
        JSONObject object = getObject();

        JSONObject data = new JSONObject();

        try {
            data.put(key, value);
            object.put("data", data);
        } catch (JSONException ignored) {
        }

        return object;
    }

    @Override
    public String toString() {
        return getObject().toString();
    }
}
