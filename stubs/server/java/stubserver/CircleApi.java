package stubserver;

/** The U circle: circles, follows, posts, comments and likes. */
class CircleApi {
    static void register(final StubServer server) {
    }
}
