package account;

import x5.c_2;

/** Holds the app-wide service clients. */
public final class AppServices {
    public static final AppServices INSTANCE = new AppServices();

    public static final c_2 remoteConfig = c_2.getInstance();

    private AppServices() {
    }
}
