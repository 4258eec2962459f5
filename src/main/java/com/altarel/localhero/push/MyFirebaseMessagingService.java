/*
 * An empty subclass of FirebaseMessagingService that keeps all of its default behaviour.
 */
package com.altarel.localhero.push;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
