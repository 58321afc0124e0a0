// Stand-in for Iron's Spells' SyncManaPacket (io.redspace.ironsspellbooks.network.SyncManaPacket): carries an
// entity's current mana from the server to its client.
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

public class SyncManaPacket {
    private final float mana;

    public SyncManaPacket(MagicData magicData) {
        this.mana = magicData.getMana();
    }

    /** On the client: takes over the server's mana. */
    public void handle() {
        ClientMagicData.setMana(mana);
    }
}
