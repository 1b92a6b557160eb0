package stubserver;

/** The user's vehicles. */
class VehicleApi {
    static void register(final StubServer server) {
    }
}
