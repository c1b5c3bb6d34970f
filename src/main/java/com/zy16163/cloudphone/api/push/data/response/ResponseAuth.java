/*
 * Reads the games_playing array from the parsed data object during parsing.
 */
package com.zy16163.cloudphone.api.push.data.response;

import org.json.JSONArray;

public class ResponseAuth extends ResponseResult {

    @Override
    protected void parseJsonData() {
        JSONArray array = data.optJSONArray("games_playing");
    }
}
