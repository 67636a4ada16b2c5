/* Run in the home page after each load; the page needs nothing from the app here. */
