// Stand-in for Iron's Spells' client-side magic data: the mana the client last got from the server.
package io.redspace.ironsspellbooks.player;

public final class ClientMagicData {
    private static volatile float mana;

    private ClientMagicData() {
    }

    public static float getMana() {
        return mana;
    }

    public static void setMana(float mana) {
        ClientMagicData.mana = mana;
    }
}
