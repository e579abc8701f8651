/* Stand-in for LG Connect SDK (com.connectsdk:connect-sdk-android, not served by any registry here): only the members the
 * older version's LGTVRemoteControlService calls. The "TV" is one stand-in device held in this process. */
package com.connectsdk.service.command;

/** Stand-in for Connect SDK's ServiceCommandError: why a command to the TV failed. */
public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) { super(message); }
}
