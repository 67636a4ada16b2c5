// Stand-in for the sea_monster network library used by the RongCloud demo code: the request
// object handed back to ApiCallback. Nothing in the app builds requests, so it carries nothing.
package com.sea_monster.network;

public abstract class AbstractHttpRequest {
}
