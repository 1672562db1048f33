package us.evveno.algebra.poly;

import java.math.BigInteger;

import us.evveno.a.number.IntValue;
import us.evveno.a.number.NumericValue;
import us.evveno.a.number.RealValue;

/**
 * Integer factorizations as arrays of pairs (prime, multiplicity), used to pull perfect powers
 * out of radicals and to lower their degree.
 */
public final class Factorization {

    private Factorization() {
    }

    /**
     * Factorizes the absolute value of an integer that fits in an int.
     *
     * @return pairs (prime, multiplicity), or null when the value is not such a nonzero integer
     */
    public static int[] factorize(NumericValue value) {
        if (!(value instanceof IntValue)) {
            return null;
        }
        BigInteger v = ((IntValue) value).bigIntegerValue().abs();
        if (v.signum() == 0 || v.bitLength() > 31) {
            return null;
        }
        return factorPairs(v.intValue(), false);
    }

    /**
     * Same as factorize: pairs (prime, multiplicity) or null.
     */
    public static int[] primePowers(NumericValue value) {
        return factorize(value);
    }

    /**
     * Factorizes a positive int. The pairs (prime, multiplicity) are followed by a (0, 0) pair,
     * so a loop can stop at the first non-positive prime.
     */
    public static int[] factorizeInt(int n) {
        return factorPairs(Math.abs(n), true);
    }

    private static int[] factorPairs(int n, boolean terminated) {
        int[] tmp = new int[64];
        int len = 0;
        for (int p = 2; (long) p * p <= n; p++) {
            if (n % p == 0) {
                int m = 0;
                while (n % p == 0) {
                    n /= p;
                    m++;
                }
                tmp[len++] = p;
                tmp[len++] = m;
            }
        }
        if (n > 1) {
            tmp[len++] = n;
            tmp[len++] = 1;
        }
        int[] result = new int[terminated ? len + 2 : len];
        System.arraycopy(tmp, 0, result, 0, len);
        return result;
    }

    /**
     * Multiplies the pairs out, with the given sign.
     */
    public static RealValue fromFactors(int[] factors, int sign) {
        BigInteger v = BigInteger.ONE;
        for (int i = 0; i + 1 < factors.length && factors[i] > 0; i += 2) {
            v = v.multiply(BigInteger.valueOf(factors[i]).pow(Math.max(factors[i + 1], 0)));
        }
        return new IntValue(sign < 0 ? v.negate() : v);
    }

    /**
     * Same as fromFactors.
     */
    public static RealValue rebuild(int[] factors, int sign) {
        return fromFactors(factors, sign);
    }

    /**
     * Euclid's algorithm on the absolute values.
     */
    public static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        return a;
    }

    /**
     * The largest g whose power g^degree divides the factorized number.
     */
    public static int gcdOfFactors(int[] factors, int degree) {
        int g = 1;
        if (degree <= 0) {
            return g;
        }
        for (int i = 0; i + 1 < factors.length && factors[i] > 0; i += 2) {
            for (int k = factors[i + 1] / degree; k > 0; k--) {
                g *= factors[i];
            }
        }
        return g;
    }

    /**
     * True when every multiplicity is a multiple of the factor, so the root degree can be divided
     * by it.
     */
    public static boolean hasFactor(int[] factors, int factor) {
        if (factor <= 1) {
            return false;
        }
        for (int i = 0; i + 1 < factors.length && factors[i] > 0; i += 2) {
            if (factors[i + 1] % factor != 0) {
                return false;
            }
        }
        return true;
    }
}
