// Stand-in for the Cast framework's SessionProvider (an extra kind of session; the app adds none).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
