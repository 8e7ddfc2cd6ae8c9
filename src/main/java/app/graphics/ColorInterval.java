/*
 * Immutable value pairing two int colors with a float duration. Equality, hashing and the text
 * form all use all three fields, so two intervals are interchangeable as map keys only when every
 * field matches.
 */
package app.graphics;

public final class ColorInterval {
    public final int color1;
    public final int color2;
    public final float duration;

    /**
     * The arguments come in a different order from the fields: duration first, then color1 and
     * color2.
     */
    public ColorInterval(float duration, int color1, int color2) {
        this.color1 = color1;
        this.color2 = color2;
        this.duration = duration;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ColorInterval)) {
            return false;
        }
        ColorInterval other = (ColorInterval) object;
        if (this.color1 != other.color1) {
            return false;
        }
        if (this.color2 != other.color2) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This keeps
        // equals consistent with Float.hashCode below.
        if (Float.compare(this.duration, other.duration) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash is (color1 * 31 + color2) * 31 + Float.hashCode(duration). For example, color1 1
        // and color2 2 give (31 + 2) * 31 = 1023 before the duration's hash is added.
        int n = Integer.hashCode(this.color1) * 31;
        int n2 = (Integer.hashCode(this.color2) + n) * 31;
        return Float.hashCode(this.duration) + n2;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ColorInterval(color1=");
        stringBuilder.append(this.color1);
        stringBuilder.append(", color2=");
        stringBuilder.append(this.color2);
        stringBuilder.append(", duration=");
        stringBuilder.append(this.duration);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
