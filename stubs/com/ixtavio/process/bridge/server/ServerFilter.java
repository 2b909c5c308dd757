// Stand-in for the ad process bridge's server filter (com.ixtavio.process): the filter a server request carries.
package com.ixtavio.process.bridge.server;

public class ServerFilter {
}
