package app.polynomial;

import app.galois.GaloisField;

/**
 * A polynomial over a Galois field, its coefficients from the highest power down, as
 * GaloisField builds its zero and one.
 */
public final class Polynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public Polynomial(GaloisField field, int[] coefficients) {
        this.field = field;
        this.coefficients = coefficients;
    }
}
