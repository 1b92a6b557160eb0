package stubserver;

/** Feedback and the common problems. */
class SupportApi {
    static void register(final StubServer server) {
    }
}
