package stubserver;

/** Membership levels, promotion codes, commission and the U activities. */
class MemberApi {
    static void register(final StubServer server) {
    }
}
