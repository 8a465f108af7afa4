// Stand-in for the carrier one-click login SDK's auth-page listener.
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public class LoginListener {
    /** Login tapped with the privacy box unticked; false lets the SDK show its own hint. */
    public boolean onDisagreePrivacy(TextView privacyView, Button btnLogin) {
        return false;
    }
}
