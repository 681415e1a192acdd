package dk.brarono.library.network;

import com.squareup.otto.Bus;

/**
 * Holds the one Otto Bus that RequestHandler posts its events on.
 */
public class BusProvider {
    private static final Bus _bus = new Bus();

    public static Bus getInstance() {
        return _bus;
    }
}
