// Stand-in for Google sign-in's account: the app only keeps a field of this type, and nobody signs in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
