/*
 * Immutable pair of int coordinates with value equality, a hash code and a readable form such as
 * "Vector(x=3, y=4)".
 */
package app.graphics;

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
        if (this.xValue != other.xValue) {
            return false;
        }
        if (this.yValue != other.yValue) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash is x * 31 + y. For example, (1, 2) gives 33. Different vectors can share a hash,
        // since (0, 33) also gives 33, so equals still decides a match.
        int n = Integer.hashCode(this.xValue) * 31;
        return n + Integer.hashCode(this.yValue);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Vector(x=");
        stringBuilder.append(this.xValue);
        stringBuilder.append(", y=");
        stringBuilder.append(this.yValue);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
