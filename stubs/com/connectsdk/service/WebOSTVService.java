/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.service;

/** Stand-in for Connect SDK's WebOSTVService (webOS LG TVs): the service kind the stand-in TV answers as. */
public class WebOSTVService extends DeviceService { }
