package stubserver;

/** Move-car codes. */
class MoveCodeApi {
    static void register(final StubServer server) {
    }
}
