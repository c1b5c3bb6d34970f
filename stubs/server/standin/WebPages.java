// Part of the server stand-in (stubs/server): the app's web pages (h5 domain), plain HTML.
package standin;

import standin.Router.Reply;

/**
 * The pages the app opens in its in-app browser. Each carries a small script that speaks the app's
 * JS bridge (commonui/view/webview/BridgeWebView): it calls CloudPhoneNative.call(name, data, id)
 * and takes the answer in window.CloudPhoneBridge.onReply(id, result). On load a page asks the app
 * for its abilities ("js_abilities") and shows them; elements with data-link open that link through
 * "jump_link".
 */
final class WebPages {
    private static final String BRIDGE = "<script>\n"
            + "var pending = {}, seq = 0;\n"
            + "window.CloudPhoneBridge = {\n"
            + "  onReply: function (id, result) { var cb = pending[id]; delete pending[id]; if (cb) cb(result); },\n"
            + "  onCall: function (name, data, id) { if (id) CloudPhoneNative.reply(id, null); }\n"
            + "};\n"
            + "function callNative(name, data, cb) {\n"
            + "  if (!window.CloudPhoneNative) { cb(null); return; }\n"
            + "  var id = 'page_' + (++seq); pending[id] = cb;\n"
            + "  CloudPhoneNative.call(name, JSON.stringify(data || {}), id);\n"
            + "}\n"
            + "document.addEventListener('DOMContentLoaded', function () {\n"
            + "  callNative('js_abilities', {}, function (r) {\n"
            + "    if (r) document.getElementById('abilities').textContent = '应用能力：' + JSON.parse(r).abilities.join('、');\n"
            + "  });\n"
            + "  document.querySelectorAll('[data-link]').forEach(function (el) {\n"
            + "    el.onclick = function () { callNative('jump_link', {url: el.getAttribute('data-link')}, function () {}); };\n"
            + "  });\n"
            + "});\n"
            + "</script>";

    private WebPages() {
    }

    /** A page with this title and body (HTML). */
    static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title>"
                + BRIDGE + "</head><body>" + body + "<p id=\"abilities\"></p></body></html>");
    }

    static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
