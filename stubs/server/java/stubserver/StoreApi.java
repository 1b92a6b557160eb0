package stubserver;

/** Service stores, service and goods orders, and their payments. */
class StoreApi {
    static void register(final StubServer server) {
    }
}
