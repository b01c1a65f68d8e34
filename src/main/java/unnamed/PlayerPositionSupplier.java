/*
 * Supplies one long reading from a Player, chosen by kind: 0 gives the current position, 1 the
 * buffered position, 2 the content position, and 3 the content buffered position. Any other value,
 * such as 4, gives the total buffered duration.
 */
package unnamed;

import io.bidmachine.media3.common.Player;
import io.bidmachine.media3.common.SimpleBasePlayer;

public final class PlayerPositionSupplier implements SimpleBasePlayer.PositionSupplier {
    public final int kind;
    public final Player player;

    public PlayerPositionSupplier(Player player2, int i) {
        this.kind = i;
        this.player = player2;
    }

    @Override
    public final long get() {
        int i = this.kind;
        Player player2 = this.player;
        switch (i) {
            case 0:
                return player2.getCurrentPosition();
            case 1:
                return player2.getBufferedPosition();
            case 2:
                return player2.getContentPosition();
            case 3:
                return player2.getContentBufferedPosition();
            default:
                return player2.getTotalBufferedDuration();
        }
    }
}
