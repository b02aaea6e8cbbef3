package com.zalnovio.app.pages.map;

/**
 * The map activity of Kindle devices; it takes the same extras as MapsActivity.
 */
public class MapsActivityAmazon extends MapsActivity {
}
