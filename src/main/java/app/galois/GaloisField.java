/*
 * Arithmetic over a binary Galois field of a given size, using exponent and log tables built once
 * from a primitive polynomial. Multiplication and inversion are table lookups. The zero and one
 * polynomials and the generator base are kept for code that builds polynomials over the field.
 * Common fields are shared as static instances.
 */
package app.galois;

import app.polynomial.Polynomial;

public final class GaloisField {

    public static final GaloisField FIELD_4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField FIELD_1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField FIELD_64 = new GaloisField(67, 64, 1);
    public static final GaloisField FIELD_16 = new GaloisField(19, 16, 1);
    public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(285, 256, 0);
    public static final GaloisField DATA_MATRIX_FIELD_256 = new GaloisField(301, 256, 1);
    public static final GaloisField FIELD_256_ALIAS = DATA_MATRIX_FIELD_256;
    public static final GaloisField FIELD_64_ALIAS = FIELD_64;
    public final int[] expTable;
    public final int generatorBase;
    public final int[] logTable;
    public final Polynomial one;
    public final int primitive;
    public final int size;
    public final Polynomial zero;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        // Fills expTable with successive powers of 2: shift left, and when the value reaches size,
        // XOR with the primitive and mask back into range. For FIELD_16 (primitive 19) the powers
        // run 1, 2, 4, 8, then 16^19 = 3, then 6.
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // logTable inverts expTable over the size-1 nonzero elements. logTable[0] stays 0 and is
        // meaningless, which is why inverse and multiply guard against zero.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zero = new Polynomial(this, new int[]{0});
        this.one = new Polynomial(this, new int[]{1});
    }

    public final int inverse(int i) {
        if (i == 0) {
            throw new ArithmeticException();
        }
        // Because a^(size-1) = 1, the inverse of a is exp[size-1-log a]. In GF(16), log 2 = 1, so
        // the inverse is exp[14] = 9, and 2·9 = 18^19 = 1.
        return this.expTable[(this.size - this.logTable[i]) - 1];
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        int[] exp = this.expTable;
        int[] log = this.logTable;
        // Adds the logs modulo size-1, the order of the multiplicative group. In GF(16), 2·8 gives
        // exp[(1+3)%15] = exp[4] = 3.
        return exp[(log[a] + log[b]) % (this.size - 1)];
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GF(0x");
        sb.append(Integer.toHexString(this.primitive));
        sb.append(',');
        sb.append(this.size);
        sb.append(')');
        return sb.toString();
    }
}
