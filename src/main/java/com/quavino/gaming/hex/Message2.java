/*
 * Base type for JSON messages exchanged as an object with "op", an optional "id" and a "data"
 * object. Subclasses name their op and may parse data in fromJsonData; getObject builds the
 * outgoing envelope. fromJson reads an incoming string, picks a subclass from "op", and returns
 * it, or null when the string cannot be handled.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.Logger2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Message2 implements Serializable {
    private String id;

    Message2() {
        // Messages built this way have no id, so getObject writes no "id" key.
        id=null;
    }

    Message2(String id) {
        this.id = id;
    }

    public abstract String getOperate();
    
    public Message2 fromJsonData(JSONObject data) {
        return this;
    }

    JSONObject getObject(){
        JSONObject object = new JSONObject();
        try {
            // Both a null and an empty id leave the key out.
            if(!TextUtils.isEmpty(getId()))
                object.put("id",getId());
            object.put("op",getOperate());
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Wraps one string pair as data, for example name "a", value "b" gives
     * {"op":…,"data":{"a":"b"}}.
     */
    JSONObject getObject(String name,String value){
        JSONObject object = getObject();
        JSONObject data = new JSONObject();
        try {
            data.put(name,value);
            object.put("data",data);
        } catch (JSONException e) {
        }
        return object;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getObject().toString();
    }
    
    public static Message2 fromJson(String json) {

        if (TextUtils.isEmpty(json))
            return null;

        // Only a string starting with '{' is parsed, so leading whitespace or a JSON array gives
        // null.
        if ('{' != json.charAt(0))
            return null;

        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            Logger2.error(e);
            return null;
        }
        String op = obj.optString("op", "");
        // A missing id becomes "", not null.
        String id = obj.optString("id", "");
        // Data may be null here, and each fromJsonData receives that null.
        JSONObject data= obj.optJSONObject("data");
        switch (op) {
            case "offer":
                return new OfferCommand(id).fromJsonData(data);
            case "close":
                // The id is not passed, so a parsed close message has no id.
                return new CloseMessage().fromJsonData(data);
            case "error":
                return new ErrorEvent(id).fromJsonData(data);
            case "event":
                return new EventCommand(id).fromJsonData(data);
            case "result":
                return new ResultCommand(id).fromJsonData(data);
            case "input":
                return new InputCommandEvent(data);
            // A pong is only logged and, like any unknown op, yields null.
            case "pong":
                Logger2.verbose(json);
                break;
        }
        return null;
    }
}
