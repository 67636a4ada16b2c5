/* Run in the home page after each load: marks the page as shown inside the app. */
(function () { window.enterplorerHome = true; })();
