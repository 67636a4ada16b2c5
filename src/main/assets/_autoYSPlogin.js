/* SSO auto-fill: EngineWebClient loads this as a "javascript:" URL into each page it finishes and
   then calls it, so it keeps to block comments, full statements and no percent sign. When the
   page's "yspUser" bridge says its host has auto-login (credentials saved in the password manager),
   the user name and password fields found by their XPaths are filled and the submit element is
   pressed; otherwise nothing happens. */
function autoYSPlogin() {
    var bridge = window.yspUser;
    var url = window.location.href;
    if (!bridge || !bridge.hasAutoLogin(url)) {
        return;
    }
    var find = function (xpath) {
        if (!xpath || xpath === 'null') {
            return null;
        }
        return document.evaluate(xpath, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
    };
    var user = find(bridge.getUserElementXPath(url));
    var password = find(bridge.getPassElementXPath(url));
    var submit = find(bridge.getSubmitElementXPath(url));
    if (!user || !password || !submit) {
        return;
    }
    user.value = bridge.getUsername(url);
    password.value = bridge.getPassword(url);
    submit.click();
}
