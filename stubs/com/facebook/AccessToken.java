/* Stand-in for the Facebook SDK's AccessToken (Facebook Login is hidden in this app; see login/LoginManager). */
package com.facebook;

public class AccessToken {
}
