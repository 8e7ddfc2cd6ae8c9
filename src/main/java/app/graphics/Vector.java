package app.graphics;

/**
 * An immutable integer pair with value equality on both coordinates.
 */
public final class Vector {
    public final int xValue;
    public final int yValue;

    public Vector(int xValue, int yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Vector)) {
            return false;
        }
        Vector other = (Vector) object;
        int n = this.xValue;
        int n2 = other.xValue;
        if (n != n2) {
            return false;
        }
        n = this.yValue;
        n2 = other.yValue;
        if (n != n2) {
            return false;
        }
        return true;
    }

    /**
     * Computes x * 31 + y, so (2, 3) gives 65. It uses the same fields as equals.
     */
    public final int hashCode() {
        int n = Integer.hashCode(this.xValue) * 31;
        int n2 = Integer.hashCode(this.yValue);
        return n += n2;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Vector(x=");
        int n = this.xValue;
        stringBuilder.append(n);
        stringBuilder.append(", y=");
        n = this.yValue;
        stringBuilder.append(n);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
