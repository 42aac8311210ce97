// Stand-in for the Firebase C++ SDK's messaging service. The real one forwards messages and tokens
// to the native SDK; no native SDK runs here, so it adds nothing to FirebaseMessagingService.
package com.google.firebase.messaging.cpp;

import com.google.firebase.messaging.FirebaseMessagingService;

public class ListenerService extends FirebaseMessagingService {
}
