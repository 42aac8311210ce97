// Stand-in for the CleverTap push-templates renderer (push service): only handed to
// CleverTapAPI.setNotificationHandler, which keeps it.
package com.clevertap.android.pushtemplates;

public class PushTemplateNotificationHandler {
}
