/*
 * Immutable width and height pair with value equality, a hash that mixes both, and a WIDTHxHEIGHT
 * string form.
 */
package ads.size;

public final class PixelSize {

    public final int width;
    public final int height;

    public PixelSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (object instanceof PixelSize) {
            PixelSize other = (PixelSize) object;
            return this.width == other.width
                    && this.height == other.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height, so 3x2 gives (3<<16)^2 = 196610 while 2x3
        // gives (2<<16)^3 = 131075; equal sizes always hash alike.
        int result = height ^ ((width << 16) | (width >>> 16));
        return result;
    }

    @Override
    public String toString() {
        // Capacity 23 fits two ints of up to 11 characters each, such as -2147483648, plus the x;
        // 1920 by 1080 prints as 1920x1080.
        return new StringBuilder(23)
                .append(width)
                .append("x")
                .append(height)
                .toString();
    }
}
