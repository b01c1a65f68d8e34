/*
 * Exception for an unpaired surrogate; ErrorFormatter.format builds its message from the index,
 * the length and two fixed pieces of text.
 */
package unnamed;

public final class UnpairedSurrogateException
extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super(ErrorFormatter.format(index, length, "Unpaired surrogate at index ", " of "));
    }
}
