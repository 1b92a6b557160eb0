package stubserver;

/** The wallet: balance, recharge, bills, bank cards, withdrawal and the payment password. */
class WalletApi {
    static void register(final StubServer server) {
    }
}
