/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.service;

/** Stand-in for Connect SDK's NetcastTVService (older LG TVs): only registered for discovery. */
public class NetcastTVService extends DeviceService { }
