/*
 * Stores a width-by-height grid of byte cells row-major as bits[y][x], addressed as (x, y), and
 * prints it as rows of two-character cells.
 */
package crypto.matrix;

public final class BitMatrix {
    public final int height;
    public final int width;
    public final byte[][] bits;

    public BitMatrix(int width, int height) {
        this.bits = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return this.bits[y][x];
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(this.width * 2 * this.height + 2);

        for(int y = 0; y < this.height; ++y) {
            for(int x = 0; x < this.width; ++x) {
                byte curr_bit = this.bits[y][x];
                // 0 and 1 print as " 0" and " 1", and any other value as two spaces, so a row 1,
                // 0, 2 prints " 1 0  ".
                switch(curr_bit) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }

            result.append('\n');
        }

        return result.toString();
    }

    public void set(int x, int y, boolean pixel) {
        this.bits[y][x] = (byte)(pixel ? 1 : 0);
    }

    /**
     * Casts without checking, so 256 is stored as 0.
     */
    public void set(int x, int y, int pixel) {
        this.bits[y][x] = (byte)pixel;
    }
}
