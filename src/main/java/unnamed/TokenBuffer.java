/*
 * Holds a token list and an offset that each advance call raises by 1000; e.g. two calls take it
 * from 0 to 2000. items must be set before toString, or it throws NullPointerException.
 */
package unnamed;

import java.util.ArrayList;

public final class TokenBuffer {
    public ArrayList items = null;
    public int offset = 0;

    public final void advance() {
        this.offset += 1000;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Each token is followed by a single space.
        for (Token token : (ArrayList<Token>) this.items) {
            stringBuilder.append(token);
            stringBuilder.append(' ');
        }
        return StringBuilders.finish(stringBuilder.append('['), this.offset, ']');
    }
}
