/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.discovery.provider;

/** Stand-in for Connect SDK's SSDPDiscoveryProvider: only registered with a service kind. */
public class SSDPDiscoveryProvider { }
