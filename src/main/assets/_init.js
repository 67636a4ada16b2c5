/* Page glue served ahead of each adapter's own init script (ysp_init.js). */
(function () {
    /* Native events name a function of the page, which is called. */
    window._yspNativeEventHandler = function (name) {
        if (typeof window[name] === 'function') {
            window[name]();
        }
    };
    /* A message from the other web view is handed to the page as a "yspmessage" event. */
    if (window.yspUser) {
        window.yspUser.onMessage = function (target, message) {
            var event = document.createEvent('Event');
            event.initEvent('yspmessage', false, false);
            event.yspTarget = target;
            event.message = message;
            window.dispatchEvent(event);
        };
    }
})();
